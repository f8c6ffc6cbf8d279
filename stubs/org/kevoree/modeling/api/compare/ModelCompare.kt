// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.compare

import org.kevoree.modeling.api.KMFFactory

class ModelCompare(val factory: KMFFactory)
