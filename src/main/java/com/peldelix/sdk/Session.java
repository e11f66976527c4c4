/*
 * Holds the current session's entities, each a guid and secret, keeps them in private
 * SharedPreferences so they survive restarts, and signs outgoing communication with them. A single
 * instance is built on the first getInstance(Context); its constructor loads stored entities on
 * its own handler thread and, if no session entity is stored, starts a CreateSession operation.
 * put() and clear() persist changes and tell every registered EntityChangedObserver the old and
 * new value. signCommunication() builds the CAP and CAP_SIG headers from all present entities and
 * a request counter that is persisted as well.
 */
package com.peldelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.CreateSession;
import com.peldelix.sdk.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of the current session, a registry of entities related to it. The session is kept alive beyond typical application lifecycles through persistent storage.
 * Allows for easy signing of communication through the CAP headers.
 */
public class Session {

    /**
     * Used both as the log tag and as the SharedPreferences file name, so changing it leaves
     * stored sessions unread.
     */
    private static final String TAG = "Session";
    private static final String COUNTER = "counter";
    /**
     * Keys are the type name plus a suffix, e.g. USER_guid and USER_secret; renaming an enum
     * constant or a suffix makes stored values unreachable.
     */
    private static final String GUID_SUFFIX = "_guid";
    private static final String SECRET_SUFFIX = "_secret";
    private static final String TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX = "_terribleHackForQuickBlox";
    private static Session singleton;

    public static synchronized Session getInstance() {
        return getInstance(null);
    }

    /**
     * Only the first call needs a context; later the argument is ignored. Calling either overload
     * with no context before an instance exists throws NullPointerException.
     */
    public static synchronized Session getInstance(Context context) {
        if (singleton == null) {
            if (context == null) {
                throw new NullPointerException();
            }

            singleton = new Session(context);
        }

        return singleton;
    }
    // Copy-on-write: views add observers on the main thread while worker threads iterate the list
    private static List<EntityChangedObserver> observers = new CopyOnWriteArrayList<EntityChangedObserver>();

    public static void addEntityChangedObserver(EntityChangedObserver observer) {
        observers.add(observer);
    }

    public static void removeOnEntityChangedObserver(EntityChangedObserver observer) {
        observers.remove(observer);
    }
    private volatile Context context;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Set by clear() and reset later on the session thread, so calls to clear() arriving before
     * that reset do nothing.
     */
    private volatile boolean sessionWasJustCleared;
    private volatile boolean initialized;
    private SharedPreferences sharedPreferences;
    /**
     * Last request number used in a CAP header; persisted under COUNTER after each signing.
     */
    private int counter = 0;
    /**
     * Keyed by Entity.Type ordinal; a slot may hold null after a put with a null guid or after
     * restoring a type with nothing stored.
     */
    private SparseArray<Entity> entities = new SparseArray<Entity>();

    private Session(Context context) {
        this.context = context;

        handlerThread = new HandlerThread("Session");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                initialize();
            }
        });

        // The flag, not a bare wait, covers the case where initialize() sends its notify before
        // this thread starts waiting.
        synchronized (handlerThread) {
            while (!initialized) {
                try {
                    handlerThread.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Holds the Session lock for its whole run but signals the constructor at its very start, so
     * the constructor returns early; has(), get(), put() and the other synchronized methods then
     * block until the loading below has finished.
     */
    private synchronized void initialize() {
        synchronized (handlerThread) {
            initialized = true;
            handlerThread.notify();
        }

        sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // A stored session is the gate: other entities are restored only when a session guid and
        // secret exist, otherwise a new session is requested.
        Entity entity = getEntityFromSharedPreferences(Entity.Type.SESSION);
        if (entity != null) {
            entities.put(Entity.Type.SESSION.ordinal(), entity);
            Log.d(TAG, "Restored session from persistent storage: " + entities.get(Entity.Type.SESSION.ordinal()));

            counter = sharedPreferences.getInt(COUNTER, 0);
            Log.d(TAG, "Restored session counter from persistent storage: " + counter);

            // Observers hear about each restored non-null entity as a change from null, the same
            // way as after a fresh put().
            for (Entity.Type type : Entity.Type.values()) {
                if (type != Entity.Type.SESSION) {
                    entity = getEntityFromSharedPreferences(type);
                    entities.put(type.ordinal(), entity);
                    Log.d(TAG, "Restored entity from persistent storage: " + type.name() + ", " + entities.get(type.ordinal()));

                    if (entity != null) {
                        for (EntityChangedObserver observer : observers) {
                            observer.callOnEntityChanged(type, null, entity);
                        }
                    }
                }
            }
        } else {
            CreateSession createSession = new CreateSession();
            OperationHandler.getInstance().execute(createSession);
        }
    }

    /**
     * Returns null unless both guid and secret are stored; the QuickBlox value is optional and may
     * be null.
     */
    private Entity getEntityFromSharedPreferences(Entity.Type type) {
        String guid = sharedPreferences.getString(type.name() + GUID_SUFFIX, null);
        String secret = sharedPreferences.getString(type.name() + SECRET_SUFFIX, null);
        String terribleHackForQuickBlox = sharedPreferences.getString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, null);

        if ((guid != null) && (secret != null)) {
            return new Entity(type, guid, secret, terribleHackForQuickBlox);
        } else {
            return null;
        }
    }

    /**
     * Observers are told each non-session entity is going away (new value null) before the map is
     * replaced and every stored key is removed, the session and counter included. initialize()
     * then runs on the calling thread, finds no session and requests a new one.
     */
    public synchronized void clear() {
        if (!sessionWasJustCleared) {
            sessionWasJustCleared = true;

            for (Entity.Type type : Entity.Type.values()) {
                if (type != Entity.Type.SESSION) {
                    Entity entity = get(type);
                    if (entity != null) {
                        for (EntityChangedObserver observer : observers) {
                            observer.callOnEntityChanged(type, entity, null);
                        }
                    }
                }
            }

            entities = new SparseArray<>();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(COUNTER);
            for (Entity.Type type : Entity.Type.values()) {
                editor.remove(type.name() + GUID_SUFFIX);
                editor.remove(type.name() + SECRET_SUFFIX);
                editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
            }
            editor.commit();

            initialize();

            // Posted to the session thread, so the guard drops repeated clear() calls until tasks
            // already queued there have run.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    sessionWasJustCleared = false;
                }
            });
        }
    }

    public synchronized boolean has(Entity.Type type) {
        boolean has = entities.get(type.ordinal()) != null;
        Log.d(TAG, "Checking entity presence with type " + type.name() + ": " + has);
        return has;
    }

    public synchronized Entity get(Entity.Type type) {
        Entity entity = entities.get(type.ordinal());
        Log.d(TAG, "Getting entity with type " + type.name() + ": " + entity);
        return entity;
    }

    public synchronized void put(Entity.Type type, String guid, String secret) {
        put(type, guid, secret, null);
    }

    public synchronized void put(Entity.Type type, String guid, String secret, Runnable completionHandler) {
        put(type, guid, secret, null, completionHandler);
    }

    /**
     * A null guid removes the type from storage and leaves null in its slot. Storage is committed
     * and the map updated before completionHandler runs, and the handler runs before observers are
     * notified, so both see the new entity.
     */
    public synchronized void put(Entity.Type type, String guid, String secret, String terribleHackForQuickBlox, Runnable completionHandler) {
        Log.d(TAG, "Putting entity with type " + type.name() + ": " + guid);

        Entity oldEntity = entities.get(type.ordinal());

        Entity newEntity = null;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (guid != null) {
            newEntity = new Entity(type, guid, secret, terribleHackForQuickBlox);
            editor.putString(type.name() + GUID_SUFFIX, guid);
            editor.putString(type.name() + SECRET_SUFFIX, secret);
            // Without a new QuickBlox value the previously stored one is removed, not kept.
            if (terribleHackForQuickBlox != null) {
                editor.putString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, terribleHackForQuickBlox);
            } else {
                editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
            }
        } else {
            editor.remove(type.name() + GUID_SUFFIX);
            editor.remove(type.name() + SECRET_SUFFIX);
            editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
        }
        editor.commit();
        entities.put(type.ordinal(), newEntity);

        if (completionHandler != null) {
            completionHandler.run();
        }

        for (EntityChangedObserver observer : observers) {
            observer.callOnEntityChanged(type, oldEntity, newEntity);
        }
    }

    /**
     * Hashes the session secret followed by the string; a session entity must be present.
     */
    public synchronized String signString(String string) {
        return Utilities.sha1(entities.get(Entity.Type.SESSION.ordinal()).getSecret() + string);
    }

    /**
     * With no entities the communication is returned without CAP headers.
     */
    public synchronized PeldelixCommunication signCommunication(PeldelixCommunication communication) {
        if (entities.size() > 0) {
            // Pre-increment: with counter at 41 this request is numbered 42, so each signed
            // request gets a new number, across restarts too since it is persisted below.
            String cap = "CAP " + ++counter;
            String secrets = "";

            // Entities are appended in enum order, e.g. "CAP 42 session:s1 user:u1", and their
            // secrets joined in the same order, so the signature input depends on that order.
            for (Entity.Type type : Entity.Type.values()) {
                Entity entity = entities.get(type.ordinal());

                if (entity != null) {
                    cap += " " + entity.getType().name().toLowerCase(Locale.ENGLISH) + ":" + entity.getGuid();
                    secrets += entity.getSecret();
                }
            }

            // The signed text is the operation, the URL with the API prefix removed, the CAP
            // value, the body (empty when null) and the joined secrets, separated by single
            // spaces.
            String capSignature = Utilities.sha1(String.format("%s %s %s %s %s", communication.getOperation(),
                    communication.getUrl().substring(Peldelix.API.length()), cap, communication.getRequestBody() == null ? "" : communication.getRequestBody(), secrets));

            communication.setHeader("CAP", cap);
            communication.setHeader("CAP_SIG", capSignature);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(COUNTER, counter);
            editor.commit();
        }

        return communication;
    }

    /**
     * Pair of guid and secret for one entity type, plus an optional QuickBlox value; no setters,
     * so values change only by put() storing a new Entity.
     */
    public static class Entity {

        private Type type;
        private String guid;
        private String secret;
        private String terribleHackForQuickBlox;

        private Entity(Type type, String guid, String secret) {
            this.type = type;
            this.guid = guid;
            this.secret = secret;
        }

        private Entity(Type type, String guid, String secret, String terribleHackForQuickBlox) {
            this.type = type;
            this.guid = guid;
            this.secret = secret;
            this.terribleHackForQuickBlox = terribleHackForQuickBlox;
        }

        public Type getType() {
            return type;
        }

        public String getGuid() {
            return guid;
        }

        public String getSecret() {
            return secret;
        }

        public String getTerribleHackForQuickBlox() {
            return terribleHackForQuickBlox;
        }

        /**
         * Returns only the guid, so the Session log lines show it and not the secret.
         */
        @Override
        public String toString() {
            return guid;
        }

        /**
         * Ordinals key the in-memory map and fix the CAP order; names form the stored preference
         * keys.
         */
        public static enum Type {

            SESSION,
            USER,
            CAUSE,
            CHARITY,
            DEVELOPER,
            GAME
        }
    }
}
