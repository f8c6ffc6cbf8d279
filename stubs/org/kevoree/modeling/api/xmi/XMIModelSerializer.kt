// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.xmi

import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ElementParts
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * The root is an XML element named by its metaclass (`pcm:PCM`); each contained child is an
 * element named by its reference, with its metaclass in xsi:type; attributes are XML attributes,
 * and each other reference an XML attribute holding the targets' paths, separated by spaces.
 */
class XMIModelSerializer {
    fun serialize(model: KMFContainer): String {
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
        val root = toXml(doc, model, xmiName(model.metaClassName()))
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance")
        val prefix = model.metaClassName().substringBeforeLast('.')
        root.setAttribute("xmlns:" + prefix, "http://" + prefix)
        doc.appendChild(root)
        val out = StringWriter()
        val transformer = TransformerFactory.newInstance().newTransformer()
        transformer.setOutputProperty(OutputKeys.INDENT, "yes")
        transformer.transform(DOMSource(doc), StreamResult(out))
        return out.toString()
    }

    private fun toXml(doc: Document, elem: KMFContainer, tagName: String): Element {
        val parts = ElementParts(elem)
        val node = doc.createElement(tagName)
        for ((name, text) in parts.attributes) {
            if (text != null) {
                node.setAttribute(name, text)
            }
        }
        for ((refName, targets) in parts.references) {
            node.setAttribute(refName, targets.joinToString(" ") { it.path() })
        }
        for ((refName, children) in parts.contained) {
            for (child in children) {
                val childNode = toXml(doc, child, refName)
                childNode.setAttribute("xsi:type", xmiName(child.metaClassName()))
                node.appendChild(childNode)
            }
        }
        return node
    }
}

/**
 * A metaclass name as XMI writes it, with ':' for the last '.', e.g. `pcm:Cell`.
 */
internal fun xmiName(metaClassName: String): String {
    return metaClassName.substringBeforeLast('.') + ":" + metaClassName.substringAfterLast('.')
}
