/*
 * Runs the example program with standard output captured, then checks that it prints a JSON model,
 * the equality line and a one-line diff in that order.
 */
package pcm

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ExampleTest {
    @Test
    fun theExamplePrintsTheJsonTheEqualityAndTheDiff() {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true))
        try {
            pcm.example.main()
        } finally {
            System.setOut(stdout)
        }
        val lines = out.toString().trim().lines()
        assertTrue(lines[0].startsWith("{") && lines[0].contains("\"eClass\":\"pcm.PCM\""))
        // After the JSON line, the output must match these three lines exactly.
        assertEquals(listOf("loaded back, deepModelEquals the original: true", "diff after changing one cell:",
            "SET products[B]/cells[B-weight] content \"175 g\""), lines.drop(1))
    }
}
