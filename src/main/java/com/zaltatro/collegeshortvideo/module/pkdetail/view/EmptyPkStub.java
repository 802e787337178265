/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.view;

public class EmptyPkStub {
}
