/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.zaltatro.collegeshortvideo.module.rank.entity;

public class EmptyEntity {
}
