/*
 * Pairs a Friend with the kind of change it stands for. The two-snapshot constructor checks
 * observable, allowedToObserve, observer, permitToObserve and then position in that order, and
 * records only the first difference it finds.
 */
package com.cyratec.renrenfriendslocator;

public class State {
	private Friend mFriend;
	
	public enum StateType {
		FIRST_CONFIGURATION, 
		PHOTO_LOADED, 
		OBSERVABLE_CHANGED, 
		ALLOWENCE_CHANGED, 
		OBSERVER_CHANGED,
		PERMITION_CHANGED, 
		POSITION_CHANGED, 
		CURRENT_USER_POSITION_CHANGED
	};
	
	private StateType mState;
	
	public State(Friend friend, StateType state){
		mFriend = friend;
		mState = state;
	}
	
	public State(Friend currentState, Friend previousState){
		mFriend = currentState;
		// If nothing differs, mState stays null; coordinates are compared by exact double
		// equality.
		if (currentState.isObservable() != previousState.isObservable())
			mState = StateType.OBSERVABLE_CHANGED;
		else if (currentState.isAllowedToObserve() != previousState.isAllowedToObserve())
			mState = StateType.ALLOWENCE_CHANGED;
		else if (currentState.isObserver() != previousState.isObserver())
			mState = StateType.OBSERVER_CHANGED;
		else if (currentState.isPermitToObserve() != previousState.isPermitToObserve())
			mState = StateType.PERMITION_CHANGED;
		else if (currentState.getLatitude() != previousState.getLatitude() || 
				currentState.getLongitude() != previousState.getLongitude()){
			mState = StateType.POSITION_CHANGED;
		}
	}
	
	public StateType getState(){
		return mState;
	}
	
	public Friend getFriend(){
		return mFriend;
	}
}
