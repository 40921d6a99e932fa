/*
 * Keeps each friend's name, position, photo, route, map marker and four observation flags. It also
 * holds static shared state: all friends, the subset whose positions are followed, the current
 * user, and a filter that is passed to the mobile service to load followed positions. That filter
 * is made of "uid eq ('id')" terms joined by " or ". Each state change goes through Observable:
 * setChanged, then notifyObservers with a State naming the change. The observers are the mobile
 * service, the friends list fragment and, for followed friends, the map fragment.
 * startUpdatePosition builds the filter and starts periodic reloading; clear cancels that task and
 * empties the static state.
 */
package com.cyratec.renrenfriendslocator;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.model.Marker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Friend extends Observable {

    private static FriendsListFragment sFriendsListFragment;
    /**
     * The index in this list equals each friend's mListPosition, since friends are only ever
     * appended.
     */
    private static ArrayList<Friend> sFriends = new ArrayList<Friend>();
    /**
     * Friends with both mObservable and mPermitToObserve set; their positions are the ones loaded.
     */
    private static ArrayList<Friend> sObservableFriends = new ArrayList<Friend>();
    private static ScheduledFuture<?> sScheduledFuture = null;
    private static Friend sCurrentUser;

    String mId;
    String mFullName;
    private String mFirstName;
    static MapFragment sMapFragment;
    private String mLastName;
    private double mLongitude;
    private double mLatitude;
    String mPhotoIconUrl;
    private Bitmap mPhoto;
    private int mListPosition;
    boolean mPermitToObserve;
    boolean mObserver;
    private boolean mAllowedToObserve;
    private boolean mObservable;
    /**
     * Milliseconds the update task sleeps between loads; 3 * 60 * 1000 = 180000, which is three
     * minutes.
     */
    static int UPDATE_PERIOD = 3 * 60 * 1000;
    static String sObservableQueryString = "";
    /**
     * Set by the update task when its last run skipped loading.
     */
    static boolean sNeedToUpdatePositionsImmedeately = false;
    private Marker mMarker;
    Route mCustomRoute;
    private boolean mRouteVisible;
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    private Friend(String id, String firstName, String lastName, String photoIconUrl) {
        initFriend(id, firstName, lastName, photoIconUrl);
    }

    public Friend(String id, String firstName, String lastName) {
        initFriend(id, firstName, lastName, null);
    }

    private void initFriend(String id, String firstName, String lastName, String photoIconUrl) {
        mId = id;
        mFirstName = firstName;
        mLastName = lastName;
        // Built once; for "Ann" and "Lee" it is "Ann Lee", and a null part prints as "null".
        mFullName = firstName + " " + lastName;
        mPhotoIconUrl = photoIconUrl;
        mPhoto = null;
        mObservable = false;
        mAllowedToObserve = false;
        mObserver = false;
        mPermitToObserve = false;
    }

    /**
     * The period in minutes, stored in milliseconds for the update task to sleep. Zero and
     * negatives are ignored.
     */
    public static void setUpdatePeriod(int minute) {
        if(minute > 0) {
            Friend.UPDATE_PERIOD = minute * 60 * 1000;
        }
    }


    /**
     * Cancelling with true interrupts a run that is sleeping, and deleteObservers detaches every
     * observer before the friends are dropped.
     */
    public static void clear() {
        if(sScheduledFuture!=null) {
            sScheduledFuture.cancel(true);
        }
        for (Friend friend : sFriends) {
            friend.deleteObservers();
        }
        sFriends.clear();
        sObservableFriends.clear();
        sObservableQueryString="";
        sCurrentUser = null;
    }

    /**
     * Duplicate ids are not checked, and getFriend returns the first match. Observable.addObserver
     * throws NullPointerException on null, so the mobile service and setFriendsListFragment must
     * be set up before friends are added.
     */
    public static void addFriend(String id, String firstName, String lastName, String photoIconUrl) {

        Friend friend = new Friend(id, firstName, lastName, photoIconUrl);
        sFriends.add(friend);
        friend.mListPosition = sFriends.size() - 1;

        friend.addObserver(MicrosoftMobileService.getMobileService());
        friend.addObserver(sFriendsListFragment);
    }

    /**
     * An unknown id is ignored. The friend joins sObservableFriends without a filter term;
     * startUpdatePosition later builds the terms from that list. FIRST_CONFIGURATION is sent even
     * when no flag changed.
     */
    public static void configurateFriend(String id, boolean observable, boolean allowedToObserve, boolean observer, boolean permitToObserve) {
        Friend friend = getFriend(id);
        if(friend != null) {
            friend.mObservable = observable;
            friend.mAllowedToObserve = allowedToObserve;
            friend.mObserver = observer;
            friend.mPermitToObserve = permitToObserve;
            if(observable && permitToObserve) {
                sObservableFriends.add(friend);
                // Because addObserver rejects null, setMapFragment must have run whenever a
                // context is set.
                if(sContext != null){
                    friend.addObserver(sMapFragment);
                }
            }
            friend.setChanged();
            friend.notifyObservers(new State(friend, State.StateType.FIRST_CONFIGURATION));
        }
    }

    public static void setPosition(final String id, double latitude, double longitude, final State.StateType stateType) {

        Friend friend;
        if ((friend = getFriend(id)) != null) {
            friend.setPosition(latitude, longitude, stateType);
        }
    }

    public void setPosition(double latitude, double longitude, State.StateType stateType) {
        // Exact comparison: a report of the same coordinates changes nothing and notifies no one.
        if (mLatitude != latitude || mLongitude != longitude) {
            mLatitude = latitude;
            mLongitude = longitude;

            // A move by the current user affects every route; a friend's move affects only that
            // friend's own route.
            if(this == Friend.getCurrentUser()){
                Route.updateAll();
            }else{
                updateRoute();
            }

            setChanged();
            notifyObservers(new State(this, stateType));
        }
    }

    public void updateRoute(){
        if(mCustomRoute != null){
            mCustomRoute.update();
        }
    }

    public Route getCustomRoute() {
        return mCustomRoute;
    }

    public void setCustomRoute(Route customRoute) {
        mCustomRoute = customRoute;
    }

    public boolean hasRoute(){
        return mCustomRoute != null;
    }

    public boolean isRouteVisible() {
        return mRouteVisible;
    }

    public void setRouteVisible(boolean routeVisible) {
        mRouteVisible = routeVisible;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }

    private static void updateObservablesList(Friend friend) {
        String id = friend.getId();
        if (friend.isObservable() && friend.isPermitToObserve()) {
            if (sObservableFriends.size() == 0) {
                // The first followed friend starts a fresh filter; later ones are appended with "
                // or ".
                sObservableQueryString = "uid eq ('" + id + "')";
            } else {
                sObservableQueryString += " or uid eq ('" + id + "')";
            }
            sObservableFriends.add(friend);
            if(sContext!=null) {
                friend.addObserver(sMapFragment);
            }
            MicrosoftMobileService mobileService = MicrosoftMobileService.getMobileService();
            mobileService.loadObservableFriendsPosition(sObservableQueryString);
        } else {
            String term = "uid eq ('" + id + "')";
            String termAndOr = term + " or ";
            String orAndTerm = " or " + term;
            // Removes the term together with one joining " or ". For "uid eq ('a') or uid eq
            // ('b')", removing a fails the first test, matches "uid eq ('a') or " and leaves "uid
            // eq ('b')". Removing b matches " or uid eq ('b')". A lone term is removed bare,
            // leaving "".
            if(sObservableQueryString.indexOf(orAndTerm) != -1){
                sObservableQueryString =  sObservableQueryString.replace(orAndTerm, "");
            }else if(sObservableQueryString.indexOf(termAndOr) != -1){
                sObservableQueryString = sObservableQueryString.replace(termAndOr, "");
            }else if(sObservableQueryString.indexOf(term) != -1) {
                sObservableQueryString = sObservableQueryString.replace(term, "");
            }
            sObservableFriends.remove(friend);
        }
    }

    /**
     * Cancels the running task before scheduling a new one, so the old and new tasks do not both
     * keep running.
     */
    public static void restartUpdatePosition(){
        if(sScheduledFuture!=null) {
            sScheduledFuture.cancel(true);
        }
        new UpdateFriendsPosition();
    }

    /**
     * Appends one term per followed friend to the current filter, joined by " or ". It then loads
     * positions once right away and schedules the periodic reload.
     */
    public static void startUpdatePosition() {
        boolean first = true;
        for (Friend friend : sObservableFriends) {
            sObservableQueryString += (first ? "" : " or ") + "uid eq ('" + friend.mId + "')";
            if(first){
                first = false;
            }
        }
        MicrosoftMobileService mobileService = MicrosoftMobileService.getMobileService();
        mobileService.loadObservableFriendsPosition(sObservableQueryString);
        new UpdateFriendsPosition();
    }

    public static class UpdateFriendsPosition{

        final DateFormat fmt = DateFormat.getTimeInstance(DateFormat.LONG);
        // One pool for every start, so a cancelled task leaves no threads behind.
        private static final ScheduledThreadPoolExecutor sScheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);

        public UpdateFriendsPosition(){

            Runnable periodicTask = new Runnable() {
                public void run() {
                    try {
                        boolean updated = false;
                        // Loads only while the map fragment exists and reports itself started.
                        if(isObservableQueryString() && sMapFragment!=null && sMapFragment.isStarted()) {
                            MicrosoftMobileService mobileService = MicrosoftMobileService.getMobileService();
                            mobileService.loadObservableFriendsPosition(sObservableQueryString);
                            updated = true;
                        }
                        Thread.sleep(Friend.UPDATE_PERIOD);
                        // True when this run did not load, so a caller can load right away instead
                        // of waiting a full period.
                        sNeedToUpdatePositionsImmedeately = !updated;
                    } catch (Exception e) {
                        return;
                    }
                }
            };
            // The first run comes after 3 seconds. Runs of one periodic task never overlap, and
            // each run sleeps UPDATE_PERIOD, so the next run starts as soon as one ends. That
            // gives a load about every UPDATE_PERIOD rather than every 3 seconds.
            sScheduledFuture = sScheduler.scheduleAtFixedRate(periodicTask, 3, 3, TimeUnit.SECONDS);
        }
    }

    public static boolean isObservableQueryString() {
        return sObservableQueryString != null;
    }

    public static boolean isNeedToUpdatePositionsImmedeately() {
        return sNeedToUpdatePositionsImmedeately;
    }

    public static void setNeedToUpdatePositionsImmedeately(boolean needToUpdatePositionsImmedeately) {
        Friend.sNeedToUpdatePositionsImmedeately = needToUpdatePositionsImmedeately;
    }

    /**
     * Linear search by id; returns null when no friend matches.
     */
    public static Friend getFriend(String friendId) {

        for (Friend friend : sFriends) {
            if (friend.mId.equals(friendId)) {
                return friend;
            }
        }
        return null;
    }



    public static void setMapFragment(MapFragment fragment) {
        sMapFragment = fragment;
    }

    /**
     * Also attaches the fragment to friends already added; Observable.addObserver ignores an
     * observer it already holds.
     */
    public static void setFriendsListFragment(FriendsListFragment fragment) {
        sFriendsListFragment = fragment;
        for (Friend friend : sFriends) {
            friend.addObserver(sFriendsListFragment);
        }
    }

    public String getPhotoIconUrl() {
        return mPhotoIconUrl;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Bitmap photo) {
        mPhoto = photo;
        setChanged();
        notifyObservers(new State(this, State.StateType.PHOTO_LOADED));
    }

    public static ArrayList<Friend> getFriends() {
        return sFriends;
    }

    public static ArrayList<Friend> getObservableFriends() {
        return sObservableFriends;
    }

    public String getId() {
        return mId;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setObserver(boolean observer) {
        if(observer != mObserver) {
            mObserver = observer;
            setChanged();
            notifyObservers(new State(this, State.StateType.OBSERVER_CHANGED));
        }
    }

    public boolean isObservable() {
        return mObservable;
    }

    public boolean isAllowedToObserve() {
        return mAllowedToObserve;
    }

    public boolean isObserver() {
        return mObserver;
    }

    /**
     * The filter and followed list are updated before observers hear PERMITION_CHANGED, and the
     * map fragment is detached only after it has received that change.
     */
    public void setPermitToObserve(boolean permitToObserve) {
        if(permitToObserve != mPermitToObserve) {
            mPermitToObserve = permitToObserve;
            updateObservablesList(this);
            setChanged();
            notifyObservers(new State(this, State.StateType.PERMITION_CHANGED));
            if(!permitToObserve && sContext != null){
                deleteObserver(sMapFragment);
            }
            if(mCustomRoute != null){
                // Forces the route shown only while the friend is both observable and permitted,
                // the same test as mayObserve.
                mCustomRoute.forceShow(mObservable && mPermitToObserve);
            }
        }
    }

    public boolean isPermitToObserve() {
        return mPermitToObserve;
    }

    public int getListPosition() {
        return mListPosition;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Unlike setPosition, these setters neither update routes nor notify observers.
     */
    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public boolean mayObserve() {
        return mObservable && mPermitToObserve;
    }

    public void setObservable(boolean observable) {
        if(observable != mObservable) {
            mObservable = observable;
            updateObservablesList(this);
            setChanged();
            notifyObservers(new State(this, State.StateType.OBSERVABLE_CHANGED));
            if(!observable && sContext != null){
                deleteObserver(sMapFragment);
            }
            if(mCustomRoute != null){
                mCustomRoute.forceShow(mObservable && mPermitToObserve);
            }
        }
    }

    public void setAllowedToObserve(boolean allowedToObserve) {
        if(allowedToObserve != mAllowedToObserve) {
            mAllowedToObserve = allowedToObserve;
            setChanged();
            notifyObservers(new State(this, State.StateType.ALLOWENCE_CHANGED));
        }
    }

    public static void setCurrentUser(Friend user){
        sCurrentUser = user;
        // user must not be null.
        sCurrentUser.addObserver(MicrosoftMobileService.getMobileService());
    }

    public static Friend getCurrentUser(){
        return sCurrentUser;
    }

    public Location getLocation(){
        // Builds a new Location on each call; the provider name is only a label, and the
        // coordinates come from the stored fields.
        Location loc = new Location("GPS");
        loc.setLatitude(mLatitude);
        loc.setLongitude(mLongitude);
        return loc;
    }
}
