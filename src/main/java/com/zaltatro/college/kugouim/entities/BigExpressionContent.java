/*
 * Text content tagged with type 7 instead of plain text's 0.
 */
package com.zaltatro.college.kugouim.entities;

public class BigExpressionContent extends TextMessageContent {

    public BigExpressionContent() {
        this.type = 7;
    }


}
