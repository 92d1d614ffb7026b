/*
 * Holds search progress for one filter: the next server result index to request and the server's
 * total match count, both starting at 0.
 */
package com.hihonor.exchange.adapter;

class Search$SearchInfo {
    int currentPos = 0;
    int totalNum = 0;

    Search$SearchInfo() {
    }

    public int getCurrentPos() {
        return this.currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
