// Stand-in for Brigadier's StringReader, not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public int getTotalLength() {
        return this.string.length();
    }

    public String getRemaining() {
        return this.string.substring(this.cursor);
    }

    public boolean canRead() {
        return this.cursor < this.string.length();
    }

    public char peek() {
        return this.string.charAt(this.cursor);
    }

    public void skip() {
        this.cursor++;
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!this.canRead() || this.peek() != c) {
            throw new CommandSyntaxException("Expected '" + c + "' at position " + this.cursor);
        }
        this.skip();
    }

    /**
     * Reads up to the next space whatever the characters are, unlike Brigadier, which stops at the
     * first character outside letters, digits and _ - . +.
     */
    public String readUnquotedString() {
        int start = this.cursor;
        while (this.canRead() && this.peek() != ' ') {
            this.skip();
        }
        return this.string.substring(start, this.cursor);
    }

    public double readDouble() throws CommandSyntaxException {
        int start = this.cursor;
        while (this.canRead() && (Character.isDigit(this.peek()) || this.peek() == '.' || this.peek() == '-')) {
            this.skip();
        }
        String number = this.string.substring(start, this.cursor);
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            this.cursor = start;
            throw new CommandSyntaxException("Expected a number at position " + start + ", found '" + number + "'");
        }
    }
}
