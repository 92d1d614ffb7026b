/*
 * Collects subqueries on one field name as should clauses of a bool query and builds the combined
 * Query. Each with* method makes the matching query builder with the field already set, lets the
 * caller's function configure it, builds that subquery at once and appends it; the calls chain and
 * clauses are added in call order.
 */
package com.hihonor.smartsearch.dev.index;

import com.hihonor.smartsearch.dev.querydsl.BoolQuery$Builder;
import com.hihonor.smartsearch.dev.querydsl.MatchPhraseQuery;
import com.hihonor.smartsearch.dev.querydsl.MatchPhraseQuery$Builder;
import com.hihonor.smartsearch.dev.querydsl.MatchQuery;
import com.hihonor.smartsearch.dev.querydsl.MatchQuery$Builder;
import com.hihonor.smartsearch.dev.querydsl.PrefixQuery;
import com.hihonor.smartsearch.dev.querydsl.PrefixQuery$Builder;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.TermQuery;
import com.hihonor.smartsearch.dev.querydsl.TermQuery$Builder;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class IndexForm$FormQueryBuilder implements ObjectBuilder<Query> {
    private final String name;
    /**
     * Accumulates one should clause per with* call over the lifetime of this builder.
     */
    private final BoolQuery$Builder boolQuery;

    public IndexForm$FormQueryBuilder(String name) {
        this.name = name;
        boolQuery = new BoolQuery$Builder();
    }

    @Override
    public Query build() {
        return Query.create(qb -> {
            return qb.bool(boolQuery.build());
        });
    }

    public IndexForm$FormQueryBuilder withMatch(Function<MatchQuery$Builder, ObjectBuilder<MatchQuery>> b) {
        boolQuery.should(Query.create(qb -> {
            // The field name is set before the caller's function runs, so the function need not
            // set it itself.
            return qb.match(b.apply(new MatchQuery$Builder()
                            .setField(name)).build());
        }));

        return this;
    }

    /**
     * withMatchPhrase, withPrefix and withTerm follow the same pattern as withMatch, each with its
     * own query builder type.
     */
    public IndexForm$FormQueryBuilder withMatchPhrase(
            Function<MatchPhraseQuery$Builder, ObjectBuilder<MatchPhraseQuery>> b) {
        boolQuery.should(Query.create(qb -> {
            return qb.matchPhrase(b.apply(new MatchPhraseQuery$Builder()
                            .setField(name)).build());
        }));

        return this;
    }

    public IndexForm$FormQueryBuilder withPrefix(Function<PrefixQuery$Builder,
            ObjectBuilder<PrefixQuery>> b) {
        boolQuery.should(Query.create(qb -> {
            return qb.prefix(b.apply(new PrefixQuery$Builder()
                            .setField(name)).build());
        }));

        return this;
    }

    public IndexForm$FormQueryBuilder withTerm(Function<TermQuery$Builder, ObjectBuilder<TermQuery>> b) {
        boolQuery.should(Query.create(qb -> {
            return qb.term(b.apply(new TermQuery$Builder()
                            .setField(name)).build());
        }));

        return this;
    }
}
