/*
 * Declares a kind of value that has no members of its own beyond those of Value.
 */
package pcm

interface NotAvailable : org.kevoree.modeling.api.KMFContainer, pcm.Value
