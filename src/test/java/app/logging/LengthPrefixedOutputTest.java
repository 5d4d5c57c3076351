package app.logging;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.junit.Test;

/** Length-prefixed fields: the size computed ahead is the size written. */
public class LengthPrefixedOutputTest {

    @Test
    public void fieldSizeOfNonAsciiStringMatchesWrittenBytes() throws IOException {
        LengthPrefixedOutput out = new LengthPrefixedOutput();
        out.writeString("café 열쇠");
        assertEquals(out.size(), LengthPrefixedOutput.stringFieldSize("café 열쇠"));
    }
}
