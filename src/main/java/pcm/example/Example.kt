/*
 * Every element is made through one factory and linked with chaining setters. Each product gets
 * one cell per feature, and each cell carries its feature and an interpreted value. The model is
 * then passed through the factory's JSON serializer and loader, and the factory's model compare is
 * run on the original and the reloaded copy.
 */
package pcm.example

import pcm.Cell
import pcm.factory.DefaultPcmFactory

/**
 * The README's example: builds a small matrix, prints its JSON, loads that back and tells whether
 * it equals the original, then changes one cell and prints the differences.
 */
fun main() {
    val factory = DefaultPcmFactory()
    val pcm = factory.createPCM().withName("phones").withGenerated_KMF_ID("phones")
    factory.root(pcm)
    val weight = factory.createFeature().apply { name = "weight"; generated_KMF_ID = "weight" }
    val wireless = factory.createFeature().apply { name = "wireless charging"; generated_KMF_ID = "wireless" }
    pcm.addFeatures(weight).addFeatures(wireless)
    for ((key, grams, charging) in listOf(Triple("A", 150, true), Triple("B", 180, false))) {
        val product = factory.createProduct().withName("Phone " + key).withGenerated_KMF_ID(key)
        pcm.addProducts(product)
        // A cell id joins the product key to the feature id, as in B-weight, and that is the key
        // the later path products[B]/cells[B-weight] names.
        product.addCells(factory.createCell().withGenerated_KMF_ID(key + "-weight").withContent(grams.toString() + " g")
            .withFeature(weight).withInterpretation(factory.createIntegerValue().withValue(grams)))
        product.addCells(factory.createCell().withGenerated_KMF_ID(key + "-wireless").withContent(if (charging) "yes" else "no")
            .withFeature(wireless).withInterpretation(factory.createBooleanValue().withValue(charging)))
    }

    val json = factory.createJSONSerializer().serialize(pcm)
    println(json)
    // first() throws NoSuchElementException if the loader returns an empty list.
    val loaded = factory.createJSONLoader().loadModelFromString(json).first()
    println("loaded back, deepModelEquals the original: " + loaded.deepModelEquals(pcm))

    (loaded.findByPath("products[B]/cells[B-weight]") as Cell).content = "175 g"
    println("diff after changing one cell:")
    factory.createModelCompare().diff(pcm, loaded).forEach { println(it) }
}
