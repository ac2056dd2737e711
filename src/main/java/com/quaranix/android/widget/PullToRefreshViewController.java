/*
 * Lays out a header, the inflated content children and a footer vertically, and lets the user drag
 * an AdapterView child past its first or last row to start a refresh. The header starts hidden by
 * a negative top margin equal to its measured height, and every drag changes that one margin,
 * which slides all the children. onInterceptTouchEvent records the press and claims the gesture
 * once isScrollRefreshView finds the list at an edge. After that, onTouchEvent moves the margin
 * and steps PULLSTATE through pull, release and refreshing. Entering the refreshing state calls
 * the matching listener, and the caller must then call onRefreshComplete to hide the view and
 * reset the state.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaranix.android.activity.R;
import com.quaranix.android.utility.AndroidUtility;

public class PullToRefreshViewController extends LinearLayout {
    
    /**
     * isRefreshTop enables header pulls in onTouchEvent; isRefreshFoot decides in onFinishInflate
     * whether a footer is added, and also enables footer pulls.
     */
    public boolean isRefreshTop = true;
    public boolean isRefreshFoot = true;
    
    public ImageView mHeaderImageView;
    public TextView mHeaderRefreshTextView;
    public TextView mHeaderUpdateRefreshTextView;
    
    public ImageView mFooterImageView;
    public Animation mAnimation;
    public AdapterView<?> mAdapterView;
    public ScrollView mScrollView;
    /**
     * Raw screen Y of the last ACTION_DOWN seen by onInterceptTouchEvent; every move delta is
     * measured from it, so the margin follows the total drag, not the step since the previous
     * move.
     */
    public int mLastMotionY;
    
    public View mHeaderViewController;
    public ProgressBar mHeaderProgressBar;
    public int mHeaderHeightView;
    public View mFooterViewController;
    public int mFooterHeightView;
    public ProgressBar mFooterProgressBar;
    public TextView mFooterRefreshTextView;
    
    private LayoutInflater mLayoutInflater;
    /**
     * Marks the side of the current pull, opposite to its name: true means the footer side (set on
     * an upward drag at the last row), false means the header side.
     */
    public boolean isTop = true;
    
    /**
     * Share of the finger's travel applied to the header margin; a 100 px drag moves the content
     * 40 px.
     */
    public float RATION = 0.4F;
    public int PULLSTATE;
    
    /**
     * PULLSTATE holds one of these codes; PULL_REFERSH is the refreshing state, during which no
     * new pull is started.
     */
    public final int PULL_DONE = 0;
    public final int PULL_TO_REFRESH = 1;
    public final int PULL_REFERSH = 3;
    public final int RELEASE_TO_REFRESH = 2;
    public final int LOADING = 4;

    public PullToRefreshViewController(Context context) {
        super(context);
        initViewController();
    }

    public PullToRefreshViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewController();
    }

    /**
     * Called from both constructors, so the header is always the first child; PULLSTATE starts at
     * PULL_TO_REFRESH, not PULL_DONE.
     */
    public void initViewController() {
        setOrientation(LinearLayout.VERTICAL);
        mLayoutInflater = LayoutInflater.from(getContext());
        // One animation shared by both arrow images: it turns 180 degrees about the centre in 500
        // ms and, with fill-after, stays turned until clearAnimation.
        mAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(500);
        mAnimation.setFillAfter(true);
        AddHeaderViewController();
        PULLSTATE = PULL_TO_REFRESH;
    }
    
    /**
     * Inflates the header without attaching it and measures it before any layout pass to learn its
     * height, then adds it with a top margin of minus that height so it sits just above the
     * visible area; a 120 px header gets topMargin -120.
     */
    private void AddHeaderViewController(){
        mHeaderViewController = mLayoutInflater.inflate(R.layout.pull_to_refresh_header, this, false);
        mHeaderImageView = (ImageView) 	 mHeaderViewController.findViewById(R.id.pull_to_refresh_image);
        mHeaderImageView.setMinimumHeight(60);
        mHeaderRefreshTextView = (TextView)   mHeaderViewController.findViewById(R.id.pull_to_refresh_text);
        mHeaderProgressBar = (ProgressBar) mHeaderViewController.findViewById(R.id.pull_to_refresh_progress);
        mHeaderUpdateRefreshTextView = (TextView) mHeaderViewController.findViewById(R.id.pull_to_refresh_update);
        mHeaderUpdateRefreshTextView.setText("最后刷新:" + AndroidUtility.GetSystemTime());
        measureView(mHeaderViewController);
        mHeaderHeightView = mHeaderViewController.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mHeaderHeightView);
        layoutParams.topMargin = -mHeaderHeightView;
        addView(mHeaderViewController, layoutParams);
    }
    
    /**
     * Unlike the header, the footer gets no negative margin; it follows the content children and
     * comes up as the header margin is pushed below minus the header height, which lifts every
     * child.
     */
    private void AddFooterViewController(){
    	 mFooterViewController = mLayoutInflater.inflate(R.layout.pull_to_refresh_footer, this, false);
         mFooterImageView = (ImageView) 	 mFooterViewController.findViewById(R.id.pull_to_footer_refresh_image);
         mFooterImageView.setMinimumHeight(60);
         mFooterProgressBar = (ProgressBar) mFooterViewController.findViewById(R.id.pull_to_footer_refresh_progress);
         mFooterRefreshTextView = (TextView)   mFooterViewController.findViewById(R.id.pull_to_footer_refresh_text);
         measureView(mFooterViewController);
         mFooterHeightView = mFooterViewController.getMeasuredHeight();
         LinearLayout.LayoutParams layoutParams = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mFooterHeightView);
         addView(mFooterViewController, layoutParams);
    }
    
    /** 
     * 通知父布局占用的宽，高；
     * 
     * @param child
     */
    private void measureView(View child) {
        // Falls back to match-parent width and wrap-content height when the view has no params
        // yet.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means UNSPECIFIED mode with size 0, so no real parent width limits
        // this measurement.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a fixed positive height is measured exactly; match-parent, wrap-content or 0 fall
        // to UNSPECIFIED, which gives the content's natural height that the header and footer
        // heights are read from.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onFinishInflate() {
       super.onFinishInflate();
       // Runs only when the layout is inflated from XML; the footer is appended after the XML
       // children so it sits below the list, and initPullView then scans those children.
       if(isRefreshFoot){
    	   AddFooterViewController();
       }
       initPullView();
    }
    
    private void initPullView() {
        // Keeps the last AdapterView and the last ScrollView child found; isScrollRefreshView
        // consults only mAdapterView, so with no AdapterView child no pull is ever intercepted.
        int count = getChildCount();
        for (int i = 0; i <count; i++) {
            View view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                 mAdapterView = (AdapterView<?>) view;
            }
            if(view instanceof ScrollView){
            	 mScrollView = (ScrollView) view;
            }
        }
        if(mAdapterView == null){
        	
        }
        
      }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
    	if(PULLSTATE == PULL_REFERSH){
    		super.onTouchEvent(ev);
    	}
        final int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //move on y
                final int deltaY = y - mLastMotionY;
                // Returning true takes the rest of the gesture from the list, so later moves and
                // the up event go to onTouchEvent.
                if (isScrollRefreshView(deltaY)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            	 break;
        }
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	if(PULLSTATE == PULL_REFERSH){
    		super.onTouchEvent(event);
    	}
    	Log.i("mlog", "9");
    	int y  = (int) event.getRawY();
    	 switch (event.getAction()) {
    	 case MotionEvent.ACTION_UP:
    	 case MotionEvent.ACTION_CANCEL:
    		 // Footer side on release: a short pull (PULL_TO_REFRESH) just resets, while a pull
    		 // past the threshold (RELEASE_TO_REFRESH) enters PULL_REFERSH, and changeFooterView
    		 // fires the footer listener.
    		 if(isTop){

    			 switch(PULLSTATE){
    			 	case PULL_DONE:
    			 		break;
    			 	case PULL_TO_REFRESH:
    			 		PULLSTATE = PULL_DONE;
    			 		changeFooterView();
    			 		break;
    			 	case RELEASE_TO_REFRESH:
    			 		PULLSTATE = PULL_REFERSH;
    			 		changeFooterView();
    			 		break;
    			 	default:
    			 		break;
    			 }
    		 }else{
    			 // Header side: the same two outcomes, handled by changeHeaderView, which shows
    			 // the whole header at margin 0 while refreshing.
    			 switch(PULLSTATE){
    			 	case PULL_DONE:
    			 		break;
    			 	case PULL_TO_REFRESH:
 			 		PULLSTATE = PULL_DONE;
 			 		changeHeaderView();
 			 		break;
    			 	case RELEASE_TO_REFRESH:
    			 		PULLSTATE = PULL_REFERSH;
    			 		changeHeaderView();
    			 		break;
    			 	default:
    			 		break;
    			 }
    		 }
    		 break;
    			
        case MotionEvent.ACTION_MOVE:

            final int deltaY = y - mLastMotionY;
    
    		// Footer side: dragging up gives a negative deltaY, so the margin falls below minus
    		// the header height. With a 100 px header and an 80 px footer, deltaY -200 gives -100
    		// - 80 = -180, which reaches 180 and switches to release; deltaY -100 gives -140 and
    		// stays at pull.
    		if(isTop && isRefreshFoot){
    			
	    		if(PULLSTATE != PULL_REFERSH){
	    			int topMargin = changeHeaderHeightViewTopMargin(deltaY);
	    			if(Math.abs(topMargin) >= (mHeaderHeightView + mFooterHeightView) && PULLSTATE != RELEASE_TO_REFRESH){
	    				PULLSTATE = RELEASE_TO_REFRESH;
	    				changeFooterView();
	    			} else if(Math.abs(topMargin) <= (mHeaderHeightView + mFooterHeightView)  && PULLSTATE != PULL_TO_REFRESH){
	    				PULLSTATE = PULL_TO_REFRESH;
	    				changeFooterView();
	    			}
	    		}
	    	}else if(!isTop && isRefreshTop){
	    			// Header side: release once the header is fully shown, that is once the margin
	    			// is above 0. With a 100 px header, deltaY 300 gives -100 + 120 = 20 (release)
	    			// and deltaY 200 gives -20 (pull); exactly 0 changes nothing.
	    			int topMargin = changeHeaderHeightViewTopMargin(deltaY);
	    			if(topMargin > 0 && PULLSTATE != RELEASE_TO_REFRESH){
	    				PULLSTATE = RELEASE_TO_REFRESH;
	    				changeHeaderView();
	    			}
	    			if(topMargin < 0 && PULLSTATE != PULL_TO_REFRESH){
	    				PULLSTATE = PULL_TO_REFRESH;
	    				changeHeaderView();
	    			}
	    			
	    		}
    		
            break;
    	 }
    	return super.onTouchEvent(event);
    }
    
    private boolean isScrollRefreshView(int deltaY){
    	 Log.i("mlog", "1");
    	// While a refresh runs no new pull starts: it would take over the running one's state and
    	// side, so that side's refreshing view would never be reset.
    	if(PULLSTATE == PULL_REFERSH){
    		return false;
    	}
    	if(mAdapterView != null){
    		 Log.i("mlog", "deltaY:" + deltaY);
        	// A 10 px dead zone in either direction leaves small moves to the list; a downward
        	// drag starts a header pull only when row 0 is the first visible row and its top is
        	// flush with the list's top.
        	if(deltaY > 10){ 
        		 Log.i("mlog", "3");
               final  View child = mAdapterView.getChildAt(0);
               // An empty list has no child, so it never starts a pull.
               if (child == null) {
            	   Log.i("mlog", "4");
                    return false;
                }
                if (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0) {
                	 Log.i("mlog", "5");
                    isTop = false;
                    PULLSTATE = PULL_TO_REFRESH;
                    return true;
                }
            
        	}else if(deltaY < -10){
        		Log.i("mlog", "6");
        		// An upward drag starts a footer pull only when the last adapter item is visible
        		// and its bottom is within this view's height; unlike the header branch, this one
        		// leaves PULLSTATE unchanged.
        		View lastChild =  mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
        		if (lastChild == null) {
        			Log.i("mlog", "7");
	                 return false;
	             }
        		if (lastChild.getBottom() <= getHeight() && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
        			Log.i("mlog", "8");
                   isTop = true;
                   return true;
               }
        	}
        	 Log.i("mlog", "9");
    	}
    	
       
    	 Log.i("mlog", "10");
    	return false;
    }
    
    private int changeHeaderHeightViewTopMargin(int deltaY){
    	 LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) mHeaderViewController.getLayoutParams();
       	 // The margin is recomputed from the hidden position each time, not accumulated; header
       	 // 100 px and deltaY 150 give -100 + 60 = -40, and the cast truncates the float toward
       	 // zero.
       	 float newTopMargin = -mHeaderHeightView + (deltaY * RATION);
       	 layoutParams.topMargin = (int) newTopMargin;
       	 // Setting the params again makes the layout pick up the new margin.
       	 mHeaderViewController.setLayoutParams(layoutParams);
       	 invalidate();
       	 return layoutParams.topMargin;
    }
    
    private void setHeaderTopMargin(int topMargin){
    	 LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeaderViewController.getLayoutParams();
     	 layoutParams.topMargin = topMargin;
     	 mHeaderViewController.setLayoutParams(layoutParams);
     	 invalidate();
    }
    
    /**
     * Applies the header look for the current PULLSTATE, so PULLSTATE must be set first; only
     * PULL_DONE and PULL_REFERSH move the header, back to hidden or to margin 0.
     */
    private void changeHeaderView() {

    	switch(PULLSTATE){
    		case PULL_DONE:  
    			setHeaderTopMargin(-mHeaderHeightView);
    			mHeaderImageView.clearAnimation();
    	        mHeaderRefreshTextView.setText(R.string.pull_to_refresh_top_label);
    	        mHeaderProgressBar.setVisibility(View.GONE);
    			mHeaderImageView.setVisibility(View.VISIBLE);
    	        break;
    		case PULL_TO_REFRESH:
    			mHeaderRefreshTextView.setText(R.string.pull_to_refresh_top_label);
    			mHeaderProgressBar.setVisibility(View.GONE);
    			mHeaderImageView.setVisibility(View.VISIBLE);
    	        mHeaderImageView.clearAnimation();
    	        break;
    		case RELEASE_TO_REFRESH:
    			mHeaderRefreshTextView.setText(R.string.pull_to_refresh_release_label);
    			mHeaderProgressBar.setVisibility(View.GONE);
    			mHeaderImageView.setVisibility(View.VISIBLE);
    	        mHeaderImageView.clearAnimation();
    	        mHeaderImageView.startAnimation(mAnimation);
    	        break;
    		case PULL_REFERSH:
    			setHeaderTopMargin(0);
    			// Stamps the time on the header when a refresh begins.
    			mHeaderUpdateRefreshTextView.setText("最后刷新:" + AndroidUtility.GetSystemTime());
    			mHeaderRefreshTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
    			mHeaderImageView.setVisibility(View.GONE);
    			mHeaderProgressBar.setVisibility(View.VISIBLE);
    	        mHeaderImageView.clearAnimation();
    	        if(null != onHeaderRefreshListener){
    	        	onHeaderRefreshListener.onHeaderRefresh(PullToRefreshViewController.this);
    	        }
    			break;
    		default:
    			break;
    	}
        
    }
    
    /**
     * Footer counterpart of changeHeaderView; the footer is also positioned through the header's
     * top margin, because it has no offset of its own.
     */
    private void changeFooterView(){
    	
    	switch(PULLSTATE){
    		case PULL_DONE:  
    			setHeaderTopMargin(-mHeaderHeightView);
    			mFooterImageView.clearAnimation();
    	        mFooterRefreshTextView.setText(R.string.pull_to_refresh_top_label);
    	        mFooterProgressBar.setVisibility(View.GONE);
    			mFooterImageView.setVisibility(View.VISIBLE);
    	        break;
    		case PULL_TO_REFRESH:
    			mFooterRefreshTextView.setText(R.string.pull_to_refresh_top_label);
    			mFooterProgressBar.setVisibility(View.GONE);
    			mFooterImageView.setVisibility(View.VISIBLE);
    	        mFooterImageView.clearAnimation();
    	        break;
    		case RELEASE_TO_REFRESH:
    			mFooterRefreshTextView.setText(R.string.pull_to_refresh_release_label);
    			mFooterProgressBar.setVisibility(View.GONE);
    			mFooterImageView.setVisibility(View.VISIBLE);
    	        mFooterImageView.clearAnimation();
    	        mFooterImageView.startAnimation(mAnimation);
    	        break;
    		case PULL_REFERSH:
    			// Lifts every child by the footer height so the footer stays in view during the
    			// refresh; a 100 px header and an 80 px footer give -180.
    			setHeaderTopMargin(-(mHeaderHeightView + mFooterHeightView));
    			mFooterRefreshTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
    			mFooterImageView.setVisibility(View.GONE);
    			mFooterProgressBar.setVisibility(View.VISIBLE);
    	        mFooterImageView.clearAnimation();
    	        if(null != onFooterRefreshListener){
    	        	onFooterRefreshListener.onFooterRefresh(PullToRefreshViewController.this);
    	        }
    			break;
    		default:
    			break;
    	}
    }
    
    /**
     * Hides the header and returns to PULL_TO_REFRESH, the state a new pull expects; until this
     * runs, PULLSTATE stays PULL_REFERSH and isScrollRefreshView refuses new pulls.
     */
    public void onHeaderRefreshComplete(){
    	setHeaderTopMargin(-mHeaderHeightView);
        mHeaderImageView.setVisibility(View.VISIBLE);
        mHeaderImageView.clearAnimation();
        mHeaderRefreshTextView.setText(R.string.pull_to_refresh_pull_label);
        mHeaderProgressBar.setVisibility(View.GONE);
        PULLSTATE = PULL_TO_REFRESH;
    }
    
    public void onFooterRefreshComplete(){
    	// Margin back to minus the header height undoes the footer lift applied when the refresh
    	// began.
    	setHeaderTopMargin(-mHeaderHeightView);
    	mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.clearAnimation();
		mFooterRefreshTextView.setText(R.string.pull_to_refresh_pull_label);
		mFooterProgressBar.setVisibility(View.GONE);
		PULLSTATE = PULL_TO_REFRESH;
    }
    
    public void onRefreshComplete(){
    	// Chooses the side by isTop, the side of the latest pull: true resets the footer, false
    	// resets the header.
    	if(isTop){
    		onFooterRefreshComplete();
    	}else{
    		onHeaderRefreshComplete();
    	}
    }
	  
    /**
     * Either listener may be null; the refreshing state then just shows the progress bar without
     * notifying anyone.
     */
    public OnHeaderRefreshListener onHeaderRefreshListener;
    public OnFooterRefreshListener onFooterRefreshListener;
    
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        this.onHeaderRefreshListener = headerRefreshListener;

    }
    
    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener){
    	this.onFooterRefreshListener = footerRefreshListener;
    }
    
    public interface OnHeaderRefreshListener {
        public void onHeaderRefresh(PullToRefreshViewController view);
    }
    
    public interface OnFooterRefreshListener {
        public void onFooterRefresh(PullToRefreshViewController view);
    }
}
