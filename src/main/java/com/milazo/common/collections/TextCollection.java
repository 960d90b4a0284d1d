/*
 * Holds Text values in insertion order, duplicates included, and matches a string by trying them
 * in turn and stopping at the first hit; with no texts nothing matches.
 */
package com.milazo.common.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Texts that a string matches when it matches any one of them.
 */
public class TextCollection implements Iterable<Text>
{
    private final Collection<Text> texts=new ArrayList<Text>();

    public TextCollection(Text... texts)
    {
        this.texts.addAll(Arrays.asList(texts));
    }

    public void add(Text text)
    {
        texts.add(text);
    }

    public boolean matches(String string)
    {
        for (Text text : texts)
        {
            if (text.matches(string))
                return(true);
        }	// END For

        return(false);
    }

    @Override
    public Iterator<Text> iterator()
    {
        // Iterates the backing list itself, in the order the texts were added.
        return(texts.iterator());
    }

}	// END Class
