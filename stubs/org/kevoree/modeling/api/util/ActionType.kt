// Stand-in for the modeling API library (org.kevoree.modeling.api); see README.md.
package org.kevoree.modeling.api.util

enum class ActionType {
    SET, ADD, REMOVE, ADD_ALL, REMOVE_ALL, RENEW_INDEX
}
