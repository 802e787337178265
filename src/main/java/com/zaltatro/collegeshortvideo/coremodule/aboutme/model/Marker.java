/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.model;

public class Marker {
}
