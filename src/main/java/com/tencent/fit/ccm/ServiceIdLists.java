/*
 * Keeps fixed groups of service id strings as static ArrayLists, built once at class load with
 * Kotlin's arrayListOf and exposed through getters on the single INSTANCE. Each getter returns the
 * field itself, so every caller shares one mutable list per group. Ids are plain strings, so
 * membership checks compare text.
 */
package com.tencent.fit.ccm;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class ServiceIdLists {
    /**
     * The private constructor makes this the only instance; all lists are static, so the instance
     * holds no state of its own.
     */
    public static final ServiceIdLists INSTANCE = new ServiceIdLists();

    private static final ArrayList<String> openIds = CollectionsKt.arrayListOf("10000008");

    private static final ArrayList<String> shenzhenMetroIds = CollectionsKt.arrayListOf(
            "10000087", "10000088", "10000089", "10000090", "20000007", "20000012");

    private static final ArrayList<String> growing = CollectionsKt.arrayListOf("10000028");

    /**
     * Neither id here appears in allIds, so checking "10000121" against getAllIds() returns false
     * even though getLineIds() contains it.
     */
    private static final ArrayList<String> lineIds = CollectionsKt.arrayListOf("10000121", "20000101");

    private static final ArrayList<String> xianMetroIds = CollectionsKt.arrayListOf(
            "10000091", "10000149");

    private static final ArrayList<String> extraServiceIds = CollectionsKt.arrayListOf("10000137", "20001400");

    /**
     * None of these ids appear in allIds, so a lookup of "20000005" in getAllIds() fails while
     * getShanghaiIds().contains("20000005") succeeds.
     */
    private static final ArrayList<String> shanghaiIds = CollectionsKt.arrayListOf(
            "20000005", "20000008");

    private static final ArrayList<String> beijingIds = CollectionsKt.arrayListOf("10000112");

    private static final ArrayList<String> serviceIds = CollectionsKt.arrayListOf("10000138");

    private static final ArrayList<String> realnameIds = CollectionsKt.arrayListOf("10000101", "20000006");

    private static final ArrayList<String> messageIds = CollectionsKt.arrayListOf("10000065");

    private static final ArrayList<String> costIds = CollectionsKt.arrayListOf("10000074");

    /**
     * "10000013" is also absent from allIds, so home ids and the combined list never overlap.
     */
    private static final ArrayList<String> homeIds = CollectionsKt.arrayListOf("10000013");

    /**
     * This list repeats ids from beijingIds, shenzhenMetroIds, xianMetroIds, serviceIds and extraServiceIds, but
     * not all of shenzhenMetroIds; adding an id to one of those lists does not add it here.
     */
    private static final ArrayList<String> allIds = CollectionsKt.arrayListOf(
            "10000112",
            "10000087",
            "10000088",
            "10000089",
            "10000090",
            "10000091",
            "10000149",
            "10000138",
            "20001400",
            "10000137"
    );

    private ServiceIdLists() {
    }

    /**
     * Returns the stored list rather than a copy; if a caller adds or removes an id, every later
     * call to this getter sees that change, and so does any code that holds the list.
     */
    public final ArrayList<String> getBeijingIds() {
        return beijingIds;
    }

    /**
     * Only ids typed into allIds itself are found here; for example, "20000007" is in
     * getShenzhenMetroIds() but contains on this list returns false.
     */
    public final ArrayList<String> getAllIds() {
        return allIds;
    }

    public final ArrayList<String> getLineIds() {
        return lineIds;
    }

    public final ArrayList<String> getShanghaiIds() {
        return shanghaiIds;
    }

    public final ArrayList<String> getHomeIds() {
        return homeIds;
    }

    public final ArrayList<String> getShenzhenMetroIds() {
        return shenzhenMetroIds;
    }

    public final ArrayList<String> getXianMetroIds() {
        return xianMetroIds;
    }

    public final ArrayList<String> getServiceIds() {
        return serviceIds;
    }
}
