/*
 * Declares a model value that holds a nullable integer and has a chaining setter.
 */
package pcm

interface IntegerValue : org.kevoree.modeling.api.KMFContainer, pcm.Value {
     var value: Int?
     fun withValue(p: Int):IntegerValue
}
