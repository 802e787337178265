/*
 * Declares an empty public class in the publish package, with no fields or methods.
 */
package com.zaltatro.collegeshortvideo.module.publish;

public class PublishConstants {
}
