/*
 * Checks that ResourceUtils.replaceAll replaces every occurrence of a token and leaves text
 * without the token unchanged. It also checks that empty text or an empty token returns the input
 * as it is.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ResourceUtilsTest {
    @Test
    void replaceAllReplacesEveryOccurrence() {
        assertEquals("Level 12 of 12", ResourceUtils.replaceAll("Level %%N%% of %%N%%", "%%N%%", "12"));
        assertEquals("5 stars", ResourceUtils.replaceAll("%%STARS%% stars", "%%STARS%%", "5"));
        assertEquals("none here", ResourceUtils.replaceAll("none here", "%%X%%", "1"));
        assertEquals("", ResourceUtils.replaceAll("", "%%X%%", "1"));
        assertEquals("same", ResourceUtils.replaceAll("same", "", "1"));
    }
}
