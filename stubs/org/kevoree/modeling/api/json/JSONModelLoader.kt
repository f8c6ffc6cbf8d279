// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.json

import org.kevoree.modeling.api.KMFFactory

class JSONModelLoader(val factory: KMFFactory)
