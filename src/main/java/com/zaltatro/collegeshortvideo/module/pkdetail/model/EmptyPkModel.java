/*
 * Declares an empty model class with no fields or behavior.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.model;

public class EmptyPkModel {
}
