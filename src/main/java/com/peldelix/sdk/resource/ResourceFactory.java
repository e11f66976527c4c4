/*
 * Builds typed lists of resources from JSON and keeps one shared instance per uri for the whole
 * process. A source with a data array yields one resource per element; otherwise the source itself
 * is treated as a single element. Each element must carry a uri, which looks up a weakly held
 * instance in a static map, creating one by reflection if none is alive. That instance is then
 * refreshed with the element's data object, and the list can afterwards be read, merged, trimmed
 * or reversed.
 */
package com.peldelix.sdk.resource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceFactory<X extends Resource> implements Iterable<X> {

    /**
     * Shared by all factories and all resource types, keyed only by uri, and weakly held so unused
     * instances can be collected.
     */
    private static HashMap<String, WeakReference<Resource>> resources = new HashMap<String, WeakReference<Resource>>();

    private ArrayList<X> myResources = new ArrayList<X>();

    private Class<X> type;

    /**
     * A null source yields a list with one null element rather than an empty list.
     */
    public ResourceFactory(Class<X> pClass, JSONObject pSource) throws ParsingException {
        type = pClass;

        JSONArray dataArray;
        if (pSource == null) {
            dataArray = null;
        } else {
            dataArray = pSource.optJSONArray("data");
        }

        try {
            if (dataArray == null) {
                instance(pSource);
            } else {
                for (int i = 0, length = dataArray.length(); i < length; i++) {
                    instance(dataArray.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing uri, a failed constructor or a failed update,
            // surfaces here as ParsingException.
            throw new ParsingException(e);
        }
    }
    
    /**
     * Creates an empty list, to be filled with add or the merge methods.
     */
    public ResourceFactory(Class<X> pClass) {
        type = pClass;
    }

    private void instance(JSONObject pSource) throws Exception {
        if (pSource == null) {
            myResources.add(null);
        } else {
            String uri = pSource.getString("uri");
            WeakReference<Resource> weakRef = resources.get(uri);
            // A stale entry whose referent was collected is treated like a missing one and
            // replaced.
            Resource res = weakRef == null ? null : weakRef.get();
            if (res == null) {
                try {
                    // Requires X to have an accessible no-argument constructor.
                    res = type.newInstance();
                    resources.put(uri, new WeakReference<Resource>(res));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            // optJSONObject gives null when data is absent or not an object, which marks the
            // shared instance as null; every list holding this uri sees the refresh.
            res.update(pSource.optJSONObject("data"));

            myResources.add((X) res);
        }
    }

    public int size() {
        return myResources.size();
    }

    public X get(int pPosition) {
        return myResources.get(pPosition);
    }

    public boolean add(X pResource) {
        return myResources.add(pResource);
    }

    public boolean addAll(int pPosition, ResourceFactory<X> pResourceFactory) {
        // Inserts the other factory's elements at pPosition; the resource objects are shared
        // between both lists, not copied.
        return myResources.addAll(pPosition, pResourceFactory.myResources);
    }

    public boolean prepend(ResourceFactory<X> pResourceFactory) {
        return myResources.addAll(0, pResourceFactory.myResources);
    }

    public boolean append(ResourceFactory<X> pResourceFactory) {
        return myResources.addAll(pResourceFactory.myResources);
    }

    public boolean removeAll(Collection<X> pResources) {
        return myResources.removeAll(pResources);
    }

    public void clear() {
        myResources.clear();
    }

    public void reverse() {
        Collections.reverse(myResources);
    }

    @Override
    public Iterator<X> iterator() {
        return myResources.iterator();
    }

}
