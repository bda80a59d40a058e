/*
 * Declares an empty interface with no members, usable only as a type tag.
 */
package com.bravitra.agplove53.y2014.nyjbus;

public interface Marker2 {

}
