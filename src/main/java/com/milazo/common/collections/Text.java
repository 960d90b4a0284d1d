/*
 * Substring test on a fixed text: matches is case-sensitive and throws NullPointerException when
 * the string it is given is null.
 */
package com.milazo.common.collections;

/**
 * A literal text that a string matches when it contains the text anywhere.
 */
public class Text
{
    private final String value;

    public Text(String value)
    {
        this.value=value;
    }

    public String getValue()
    {
        return(value);
    }

    public boolean matches(String string)
    {
        return(string.contains(value));
    }

}	// END Class
