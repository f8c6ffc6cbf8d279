// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.xmi

import org.kevoree.modeling.api.KMFFactory

class XMIModelLoader(val factory: KMFFactory)
