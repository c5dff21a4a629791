/*
 * Stand-in for the Kinvey backend SDK's query (see com.kinvey.android.Client). The real SDK is not
 * served by any registry. Each condition and sort mutates this query and returns it; and() adds the
 * other query's conditions. Numbers compare by value, everything else by its text.
 */
package com.kinvey.java;

import com.google.api.client.json.GenericJson;
import com.kinvey.java.query.AbstractQuery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query extends AbstractQuery {
    private interface Test {
        boolean passes(Object value);
    }

    private final List<String> fields = new ArrayList<>();
    private final List<Test> tests = new ArrayList<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<SortOrder> sortOrders = new ArrayList<>();

    private Query where(String field, Test test) {
        fields.add(field);
        tests.add(test);
        return this;
    }

    public Query equals(String field, final Object value) {
        return where(field, v -> compare(v, value) == 0);
    }

    public Query lessThan(String field, final Object value) {
        return where(field, v -> v != null && compare(v, value) < 0);
    }

    public Query in(String field, final Object[] values) {
        return where(field, v -> contains(values, v));
    }

    public Query notIn(String field, final Object[] values) {
        return where(field, v -> !contains(values, v));
    }

    public Query and(Query other) {
        fields.addAll(other.fields);
        tests.addAll(other.tests);
        return this;
    }

    public Query addSort(String field, SortOrder order) {
        sortFields.add(field);
        sortOrders.add(order);
        return this;
    }

    // Used by the stand-in's stores.

    public boolean matches(GenericJson record) {
        for (int i = 0; i < tests.size(); i++) {
            if (!tests.get(i).passes(record.get(fields.get(i)))) {
                return false;
            }
        }
        return true;
    }

    public void sort(List<? extends GenericJson> records) {
        Collections.sort(records, new Comparator<GenericJson>() {
            @Override
            public int compare(GenericJson a, GenericJson b) {
                for (int i = 0; i < sortFields.size(); i++) {
                    int c = Query.compare(a.get(sortFields.get(i)), b.get(sortFields.get(i)));
                    if (c != 0) {
                        return sortOrders.get(i) == SortOrder.DESC ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    private static boolean contains(Object[] values, Object value) {
        for (Object v : values) {
            if (compare(v, value) == 0) {
                return true;
            }
        }
        return false;
    }

    /** Missing values come first. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        // Values of different kinds, such as the number 5 and the text "5", compare by their text
        // here and so count as equal, whereas the Kinvey backend's MongoDB-style queries match a
        // value only against values of the same type.
        return a.toString().compareTo(b.toString());
    }
}
