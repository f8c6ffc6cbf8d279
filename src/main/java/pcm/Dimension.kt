/*
 * Declares a kind of value that has no members beyond those every value has.
 */
package pcm

interface Dimension : org.kevoree.modeling.api.KMFContainer, pcm.Value
