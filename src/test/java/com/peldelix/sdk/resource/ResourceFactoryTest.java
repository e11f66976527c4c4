package com.peldelix.sdk.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldelix.sdk.observers.ResourceChangedObserver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceFactoryTest {

    public static class Named extends Resource {
        String name;

        @Override
        protected void parse(JSONObject pSource) throws Exception {
            name = pSource.getString("name");
        }
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void dataListGivesOneResourcePerElementAndSingleSourceGivesOne() throws Exception {
        ResourceFactory<Named> list = new ResourceFactory<Named>(Named.class, json(
                "{\"data\":[{\"uri\":\"t/list/1\",\"data\":{\"name\":\"a\"}},{\"uri\":\"t/list/2\",\"data\":{\"name\":\"b\"}}]}"));
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).name);
        assertEquals("b", list.get(1).name);

        ResourceFactory<Named> single = new ResourceFactory<Named>(Named.class,
                json("{\"uri\":\"t/single\",\"data\":{\"name\":\"c\"}}"));
        assertEquals(1, single.size());
        assertEquals("c", single.get(0).name);
    }

    @Test
    public void sameUriIsOneLiveInstanceUpdatedInPlaceAndObserved() throws Exception {
        ResourceFactory<Named> first = new ResourceFactory<Named>(Named.class,
                json("{\"uri\":\"t/shared\",\"data\":{\"name\":\"old\"}}"));
        final int[] calls = {0};
        ResourceChangedObserver observer = new ResourceChangedObserver(false) {
            @Override
            protected void onResourceChanged() {
                calls[0]++;
            }
        };
        first.get(0).addResourceChangedObserver(observer);

        ResourceFactory<Named> second = new ResourceFactory<Named>(Named.class,
                json("{\"uri\":\"t/shared\",\"data\":{\"name\":\"new\"}}"));
        assertSame(first.get(0), second.get(0));
        assertEquals("new", first.get(0).name);
        assertEquals(1, calls[0]);

        first.get(0).removeResourceChangedObserver(observer);
        new ResourceFactory<Named>(Named.class, json("{\"uri\":\"t/shared\",\"data\":{\"name\":\"x\"}}"));
        assertEquals(1, calls[0]);
    }

    @Test
    public void missingDataLeavesResourceNullAndNullSourceAddsNullEntry() throws Exception {
        ResourceFactory<Named> noData = new ResourceFactory<Named>(Named.class, json("{\"uri\":\"t/nodata\"}"));
        assertTrue(noData.get(0).isNull());
        assertNull(noData.get(0).name);

        ResourceFactory<Named> none = new ResourceFactory<Named>(Named.class, null);
        assertEquals(1, none.size());
        assertNull(none.get(0));

        ResourceFactory<Named> filled = new ResourceFactory<Named>(Named.class,
                json("{\"uri\":\"t/filled\",\"data\":{\"name\":\"n\"}}"));
        assertFalse(filled.get(0).isNull());
    }

    @Test
    public void parseFailureAndMissingUriBecomeParsingException() throws Exception {
        try {
            new ResourceFactory<Named>(Named.class, json("{\"uri\":\"t/bad\",\"data\":{\"other\":1}}"));
            fail();
        } catch (ParsingException expected) {
        }
        try {
            new ResourceFactory<Named>(Named.class, json("{\"data\":[{\"data\":{\"name\":\"a\"}}]}"));
            fail();
        } catch (ParsingException expected) {
        }
    }
}
