/*
 * Wraps a list of Msg under the field favorites; the list may be null.
 */
package com.bravafen.fyh.model;

import java.util.List;

public class Collect {
    public List<Msg> favorites;
}
