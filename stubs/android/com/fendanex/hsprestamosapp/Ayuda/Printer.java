package com.fendanex.hsprestamosapp.Ayuda;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Bluetooth receipt printer maker's SDK class (not served by any registry),
 * written from its callers (PrintPago, PrintCuadre, PrintPago_Old, ConectionWithPrint). It writes
 * ESC/POS commands and text straight to the printer's stream; IOExceptions of the stream reach the
 * caller.
 *
 * Tags of printTaggedText and the bytes they become:
 *   {reset}  ESC a 0, ESC E 0, ESC M 0, GS ! 0  (left, bold off, normal font and size; the
 *            printer's buffer is kept, unlike ESC @)
 *   {center} ESC a 1      {right} ESC a 2      {b} ESC E 1
 *   {h}      GS ! 0x01 (double height)
 *   {s}      ESC M 1 (small font B; GS ! has nothing smaller than normal)   {/s} ESC M 0
 *   {br}     LF
 * Any other text, an unknown tag included, is printed as it is in the given charset.
 */
public class Printer {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    private static final String[] TAGS = {"{reset}", "{center}", "{right}", "{b}", "{h}", "{s}", "{/s}", "{br}"};
    private static final byte[][] COMANDOS = {
            {ESC, 'a', 0, ESC, 'E', 0, ESC, 'M', 0, GS, '!', 0},
            {ESC, 'a', 1},
            {ESC, 'a', 2},
            {ESC, 'E', 1},
            {GS, '!', 0x01},
            {ESC, 'M', 1},
            {ESC, 'M', 0},
            {'\n'}};

    private OutputStream out;

    public Printer(OutputStream out) {
        this.out = out;
    }

    /**
     * ESC @: initialises the printer (formats back to their defaults).
     */
    public void reset() throws IOException {
        out.write(new byte[]{ESC, '@'});
    }

    /**
     * charset is a Java charset name ("CP858" is IBM00858); an unknown one throws
     * UnsupportedEncodingException.
     */
    public void printTaggedText(String text, String charset) throws IOException {
        int inicio = 0;
        int i = 0;
        while (i < text.length()) {
            int tag = text.charAt(i) == '{' ? getTag(text, i) : -1;
            if (tag < 0) {
                i++;
                continue;
            }
            out.write(text.substring(inicio, i).getBytes(charset));
            out.write(COMANDOS[tag]);
            i += TAGS[tag].length();
            inicio = i;
        }
        out.write(text.substring(inicio).getBytes(charset));
    }

    /**
     * ESC J n: feeds the paper by the given number of dot rows (110 is about 14 mm at 203 dpi).
     */
    public void feedPaper(int puntos) throws IOException {
        for (; puntos > 0; puntos -= 255) {
            out.write(new byte[]{ESC, 'J', (byte) Math.min(puntos, 255)});
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    private int getTag(String text, int posicion) {
        for (int i = 0; i < TAGS.length; i++) {
            if (text.startsWith(TAGS[i], posicion)) {
                return i;
            }
        }
        return -1;
    }
}
