/*
 * Holds the one-based row and column of a grid cell, as computed by AblumView.getPosition.
 */
package com.hihonor.mail.conversation.attachment;

class Position {
    //列
    private int column;

    //行
    private int row;

    Position(int row, int column) {
        this.row = row;
        this.column = column;
    }

    int getColumn() {
        return column;
    }

    int getRow() {
        return row;
    }
}
