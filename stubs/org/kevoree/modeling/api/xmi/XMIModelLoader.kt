// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.xmi

import javax.xml.parsers.DocumentBuilderFactory
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.KMFFactory
import org.kevoree.modeling.api.util.ModelBuilder
import org.w3c.dom.Element
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import java.io.StringReader

/**
 * Reads what XMIModelSerializer writes back into a model, made root.
 */
class XMIModelLoader(val factory: KMFFactory) {
    fun loadModelFromString(text: String): List<KMFContainer> {
        val doc = try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(text)))
        } catch (e: SAXException) {
            throw Exception("Malformed XMI: " + e.message, e)
        }
        val builder = ModelBuilder(factory)
        val root = doc.documentElement
        return builder.finish(load(root, root.tagName, builder))
    }

    private fun load(node: Element, xmiType: String, builder: ModelBuilder): KMFContainer {
        val elem = builder.create(xmiType.replace(':', '.'))
        val referenceNames = builder.referenceNames(elem)
        val attributes = node.attributes
        for (i in 0 until attributes.length) {
            val name = attributes.item(i).nodeName
            val text = attributes.item(i).nodeValue
            if (name.startsWith("xmlns") || name == "xsi:type") {
                continue
            }
            if (name in referenceNames) {
                text.split(' ').filter { it.isNotEmpty() }.forEach { builder.addReference(elem, name, it) }
            } else {
                builder.setAttribute(elem, name, text)
            }
        }
        val children = node.childNodes
        for (i in 0 until children.length) {
            val child = children.item(i) as? Element ?: continue
            builder.addContained(elem, child.tagName, load(child, child.getAttribute("xsi:type"), builder))
        }
        return elem
    }
}
