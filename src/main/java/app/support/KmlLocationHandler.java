/*
 * SAX handler that turns KML coordinate tuples into Location objects. startElement and endElement
 * set and clear the inPlacemark, inCoordinates and inAccuracy flags. characters splits coordinate
 * text on spaces and line breaks and hands each tuple to parseCoordinates, which appends a
 * Location to locations. A partial tuple is kept in buffer between calls and flushed when
 * coordinates closes. An hAccuracy value applies only to tuples parsed after it in the same
 * Placemark, because accuracy is read at parse time.
 */
package app.support;

import android.location.Location;

import com.telmeno.helpers.Log;

import java.util.Vector;

import org.xml.sax.helpers.DefaultHandler;

public final class KmlLocationHandler extends DefaultHandler {

    public boolean inCoordinates = false;
    public boolean inPlacemark = false;
    public boolean inAccuracy = false;
    public float accuracy = 0f;
    /**
     * Holds Location entries in document order. The handler never clears it, so parsing a second
     * document appends to the first one's results.
     */
    public Vector locations = new Vector();

    /**
     * Carries the text of a tuple that a characters call ended in the middle of.
     */
    public String buffer = new String();

    /**
     * Expects "lon,lat,alt" text and returns at once outside a coordinates element. A tuple that
     * fails to parse is logged and dropped, and adds nothing to locations.
     */
    public void parseCoordinates(String value) {

        if (!inCoordinates)
            return;

        // Replace the commas with points
        if (value.matches(".*(,).*(,).*(,).*(,).*(,).*")) {

            // With five or more commas, the commas are taken as decimal marks, and the 1st, 3rd
            // and 5th become points. Example: "7,5,46,9,500,0" splits into "7", "5,46", "9,500"
            // and "0", giving "7.5,46.9,500.0".
            int lastindex = 0;

            // First
            lastindex = value.indexOf(',', lastindex);
            String first = value.substring(0, lastindex); // up to the comma
            String o1 = ".";

            // Second
            lastindex = lastindex + 1;
            int startindex = lastindex;
            // Skips one comma and stops at the next, so the segment keeps its inner comma.
            lastindex = value.indexOf(',', value.indexOf(',', lastindex) + 1);
            String second = value.substring(startindex, lastindex); // up to the comma. See above.
            String o2 = ".";

            // Third
            lastindex = lastindex + 1;
            startindex = lastindex;
            lastindex = value.indexOf(',', value.indexOf(',', lastindex) + 1);
            String third = value.substring(startindex, lastindex);
            String o3 = "."; // after this the remainder of value is kept as is.

            // Put everything together again
            String rest = value.substring(lastindex + 1);
            value = first + o1 + second + o2 + third + o3 + rest;
        }

        // The unescaped dot matches any character, so this accepts any text that has two commas
        // with at least one character before, between and after them.
        if (value.matches(".*(.).*(,).*(.).*(,).*(.).*")) {
            try {
                double xd, yd, zd = 0d;
                int startindex = 0;
                int lastindex = 0;

                // Decode lon
                lastindex = value.indexOf(',', startindex);
                xd = Double.parseDouble(value.substring(startindex, lastindex));

                // for the lat
                startindex = lastindex + 1;
                lastindex = value.indexOf(',', startindex);
                yd = Double.parseDouble(value.substring(startindex, lastindex));

                // for the alt
                startindex = lastindex + 1;
                lastindex = value.indexOf(',', startindex);

                // The altitude may have no trailing comma
                if (lastindex < 0) {
                    lastindex = value.length();
                }
                zd = Double.parseDouble(value.substring(startindex, lastindex));

                // create the location
                Location location = new Location("KML");
                location.setLongitude(xd);
                location.setLatitude(yd);
                location.setAltitude(zd);
                // Zero means no hAccuracy was read in this Placemark, so the Location gets no
                // accuracy.
                if (accuracy > 0) {
                    location.setAccuracy(accuracy);
                }
                locations.add(location);

            } catch (NumberFormatException ex) {
                Log.alwaysError(KmlLocationHandler.class.getName(), "coordinates cannot be converted to Double: " + value + "; error: " + ex.getMessage());
            }
        } else {
            Log.alwaysError(KmlLocationHandler.class.getName(), "Unexpected coordinates format: " + value);
        }

    }

    /**
     * Scans ch from start for start+length characters, treating CR, LF and space as tuple ends.
     * Each completed tuple is joined to any carried-over buffer, trimmed and parsed. Repeated
     * delimiters do nothing while buffer is empty. Tabs are not delimiters.
     */
    public void characters(char[] ch, int start, int length) {

        if (inPlacemark && inCoordinates) {
            int startindex = start;
            int lastindex = start;

            while (lastindex < start + length) {
                switch (ch[lastindex]) {
                    case '\r':
                    case '\n':
                    case ' ':
                        if (lastindex > startindex || buffer.length() > 0) {
                            if (lastindex > startindex) {
                                // The length includes the delimiter itself, and the trim below
                                // removes it.
                                buffer = buffer.concat(new String(ch, startindex, (lastindex - startindex + 1)));
                            }
                            buffer = buffer.trim();
                            if (buffer.length() > 0) {
                                parseCoordinates(buffer);
                            }
                            buffer = new String();
                        }
                        startindex = lastindex + 1;
                        break;
                }
                lastindex++;
            }

            // Keep the left for next set
            if (startindex < lastindex) {
                buffer = buffer.concat(new String(ch, startindex, lastindex - startindex));
            }
        } else {
            if (inPlacemark && inAccuracy) {
                String accuracyString = new String(ch, start, length);
                try {
                    // If parsing fails, accuracy keeps its earlier value, which startElement has
                    // set to 0.
                    accuracy = Float.parseFloat(accuracyString);
                } catch (NumberFormatException ex) {
                    Log.alwaysWarn(KmlLocationHandler.class.getName(), "Cannot read the accuracy for the current placemark");
                }
            }
        }

    }

    public void endElement(java.lang.String uri, java.lang.String name,
                           java.lang.String qName) {

        // Names are matched on the local name, ignoring case. The flush here handles a final tuple
        // that has no trailing whitespace.
        if (name.equalsIgnoreCase("coordinates")) {
            buffer = buffer.trim();
            if (buffer.length() > 0) {
                parseCoordinates(buffer);
            }
            buffer = new String();
            inCoordinates = false;
        }
        if (name.equalsIgnoreCase("Placemark")) {
            inPlacemark = false;
            // Reset so the next Placemark does not inherit this accuracy.
            accuracy = 0;
        }
        if (name.equalsIgnoreCase("hAccuracy")) {
            inAccuracy = false;
        }
    }

    public void startElement(java.lang.String uri, java.lang.String name,
                             java.lang.String qName, org.xml.sax.Attributes atts) {


        if (name.equalsIgnoreCase("coordinates")) {
            inCoordinates = true;
        } else if (name.equalsIgnoreCase("Placemark")) {
            inPlacemark = true;
        } else if (name.equalsIgnoreCase("hAccuracy")) {
            inAccuracy = true;
            accuracy = 0;
        }
    }

}
