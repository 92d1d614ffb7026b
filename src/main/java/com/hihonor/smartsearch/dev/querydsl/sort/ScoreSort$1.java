package com.hihonor.smartsearch.dev.querydsl.sort;

class ScoreSort$1 {
}
