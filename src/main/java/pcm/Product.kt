/*
 * Declares a product with a name, a generated id and a list of cells. Chaining methods add, remove
 * or clear the cells, and a lookup finds a cell by id string.
 */
package pcm

interface Product : org.kevoree.modeling.api.KMFContainer {
     var name: String?
     fun withName(p: String):Product
     var generated_KMF_ID: String?
     fun withGenerated_KMF_ID(p: String):Product
     var cells: List<pcm.Cell>
     fun addCells(cells: pcm.Cell): Product
     fun addAllCells(cells: List<pcm.Cell>): Product
     fun removeCells(cells: pcm.Cell): Product
     fun removeAllCells():Product
     fun findCellsByID(key: String): pcm.Cell?
}
