/*
 * Declares the base that the value interfaces extend: a generated id with a chaining setter.
 */
package pcm

interface Value : org.kevoree.modeling.api.KMFContainer {
     var generated_KMF_ID: String?
     fun withGenerated_KMF_ID(p: String):Value
}
