/*
 * Shows one day's list of shows for one type in a pull-to-refresh list, first from the cached
 * string in ShowesDBManager and then from the network. A full reload (initData) runs on a plain
 * thread, parses into tempShowCollection and posts to handler, which on its own thread copies the
 * result into showCollection and rebuilds the adapter. Pulling down reloads page 0 and pulling up
 * appends the next page through GetDataTask. ShowCollectionLock guards both collections across
 * these threads, and the refreshing flag stops full reloads from overlapping until
 * setStatusAfterInitData clears it; per-day refresh stamps in SharedPreferences decide whether
 * onResume reloads.
 */
package com.garledor.ticket.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garledor.ticket.DetailTicketActivity;
import com.garledor.ticket.R;
import com.garledor.ticket.adapter.ShowsAdapter;
import com.garledor.ticket.bean.ShowCollection;
import com.garledor.ticket.db.ShowesDBManager;
import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.utils.NetworkDataUtils;
import com.garledor.ticket.utils.NetworkUrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ShowCollectionFragment extends Fragment
{
    /**
     * Set in onAttach, which runs before onCreate, so onCreate can build the db manager with it;
     * also used for preferences, strings and toasts.
     */
    Activity activity;
    ImageView detail_loading;
    String text;
    ShowsAdapter mAdapter;
    /**
     * The collection bound to the adapter. The network reload parses into tempShowCollection and
     * only the handler copies it across, so a failed parse leaves the shown list untouched.
     */
    ShowCollection showCollection = new ShowCollection();
    ShowCollection tempShowCollection = new ShowCollection();
    /**
     * Last-updated text for the pull-down header, set again after each successful reload.
     */
    String pullToRefreshlabel = "";
    PullToRefreshListView mRefreshListView;
    private LinearLayout pullRefreshProgressLayout;
    private TextView pullRefreshProgressTime;
    /**
     * Days 1 to 4 select the today, tomorrow, week and more refresh stamps in getRefreshTime and
     * setRefreshTime; the day also keys the db cache and goes into every request URL.
     */
    int day = 1;
    int lastType = 0;
    /**
     * Type sent in requests and used as the cache key; updateType changes it, and the change takes
     * effect at the next updateShowDueToTypeChange.
     */
    int currentType = 0;
    /**
     * Set by updateType when the type differs, cleared once updateShowDueToTypeChange has started
     * the reload.
     */
    boolean typeChanged = false;


    /**
     * Message codes for handler. NODATATOINIT below goes to noDataHandler, so sharing the value 0
     * with GET_SHOWSLIST_FROMDB causes no clash.
     */
    public static final int GET_SHOWSLIST_FROMDB = 0;
    public static final int GET_SHOWSLIST_FROMNET = 1;
    public static final int NO_SHOWSLIST_FROMNET = 2;
    public static final int PULL_TO_REFRESH_LABEL_UPDATE = 3;
    private static final int NODATATOINIT = 0;
    final int pageSize = 10;
    /**
     * Index of the last page loaded: full reloads and pull-downs reset it to 0, each pull-up adds
     * one, and a failed pull-up takes it back.
     */
    int pageIdx = 0;
    private ShowesDBManager showesDB;


    public final String TAG = "TTPW-ShowCollectionFragment";
    /**
     * Guards showCollection, tempShowCollection and adapter reads of them, since parsing runs on
     * background threads while the main thread binds and handles clicks.
     */
    Lock ShowCollectionLock = new ReentrantLock();// 锁对象

    /**
     * A stored refresh stamp younger than this, and not ahead of the clock, makes onResume skip
     * the automatic reload.
     */
    private long INTERVAL = 1800000;//30 minutes
    /**
     * True until the first ifNeedAutoRefresh call. Until then onCreateView reads the db cache, and
     * setUserVisibleHint waits 3000 ms instead of 500 ms.
     */
    private boolean firstCreate = true;
    /**
     * Set when initData starts a network reload; cleared by setStatusAfterInitData, or by onResume
     * when no reload is due. While it is set, initData and type changes do nothing.
     */
    private boolean refreshing = false;
    private boolean pullToRefreshSucc = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle bundle = this.getArguments();
        // Without arguments the fragment falls back to day 1 and type 0.
        day = bundle != null ? bundle.getInt("day") : 1;
        currentType = bundle != null ? bundle.getInt("type") : 0;
        lastType = currentType;
        showesDB = new ShowesDBManager(activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // The first resume always reloads; later ones reload only when the day's stamp is missing,
        // stale or ahead of the clock. During the reload the progress row shows the data's age,
        // and pulling stays disabled until setStatusAfterInitData enables it again.
        if(ifNeedAutoRefresh())
        {
            if(pullRefreshProgressLayout != null)
            {
                pullRefreshProgressLayout.setVisibility(View.VISIBLE);
                pullRefreshProgressTime.setText(getProgressTime());
            }

            if(mRefreshListView != null)
            {
                mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            initData(true);
        }
        else
        {
            // No reload is due, so the progress row is hidden and pulling is allowed from both
            // ends.
            refreshing = false;

            if(pullRefreshProgressLayout != null)
            {
                pullRefreshProgressLayout.setVisibility(View.GONE);
            }

            if(mRefreshListView != null)
            {
                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // This closes the db manager opened in onCreate. A background thread still running after
        // this finds it closed and stores nothing.
        showesDB.close();
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity)
    {
        this.activity = activity;
        super.onAttach(activity);
    }

    private boolean dataInitialized()
    {
        // True only when a list exists and holds at least one item; an empty parsed list counts as
        // not loaded.
        return showCollection != null && showCollection.getShowItemList() != null && showCollection.getShowItemList().size() != 0;
    }

    /**
     * Records a new type without loading anything; the change shows only after
     * updateShowDueToTypeChange runs or the fragment becomes visible.
     */
    public void updateType(int type)
    {
        if(currentType != type)
        {
            typeChanged = true;
            currentType = type;
        }
    }

    public void updateShowDueToTypeChange()
    {
        // This does nothing unless updateType saw a different type, nor while a full reload runs;
        // the end of that reload calls it again. The flag is cleared after the reload starts.
        if(typeChanged && !refreshing)
        {
            if(pullRefreshProgressLayout != null)
            {
                // Same progress display and pull lock as the automatic reload in onResume.
                pullRefreshProgressLayout.setVisibility(View.VISIBLE);
                pullRefreshProgressTime.setText(getProgressTime());
            }


            if(mRefreshListView != null)
            {
                mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            initData(true);
            typeChanged = false;
        }
    }

    /**
     * When the page becomes visible, this applies a pending type change, or rebinds an adapter to
     * data already loaded, or, if nothing has loaded, checks again after a delay and starts a full
     * reload then.
     */
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        if(isVisibleToUser)
        {
            if(!typeChanged)
            {
                if(dataInitialized())
                {
                    // Data is present but the list has no adapter, for example after the view was
                    // rebuilt, so a new adapter is bound to the same collection.
                    if(mRefreshListView.getRefreshableView().getAdapter() == null)
                    {
                        ShowCollectionLock.lock();// 上锁
                        mAdapter = new ShowsAdapter(activity, showCollection);
                        ShowCollectionLock.unlock();
                        Log.e(TAG, "adapter is null. need to reset the listlive");
                        mRefreshListView.setAdapter(mAdapter);
                    }
                }
                else//when first time to visit the fragment, wait for the fragment to initlaize itself
                {
                    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            // Waits 3000 ms on the first visit and 500 ms on later ones; if the
                            // list fills during the wait, no reload is posted.
                            int interval = 500;

                            if(firstCreate)
                            {
                                interval = 3000;
                            }

                            try
                            {
                                Thread.sleep(interval);
                            }
                            catch(InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            if(!dataInitialized())
                            {
                                Log.e(TAG, "data still not ready, need to init in setUserVisibleHint thread");
                                // Posted to noDataHandler so that the views are touched on that
                                // handler's thread rather than on this one.
                                noDataHandler.obtainMessage(NODATATOINIT).sendToTarget();
                            }
                        }
                    }).start();
                }
            }
            else
            {
                updateShowDueToTypeChange();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // 加载、获取布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null);
        pullRefreshProgressLayout = (LinearLayout) view.findViewById(R.id.pull_progress_layout);
        pullRefreshProgressTime = (TextView) view.findViewById(R.id.pull_progress_time);
        // 获取PullToRefreshListView控件
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);

        //set pull up and down labals
        mRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(pullToRefreshlabel);
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        if(firstCreate)
        {
            if(!dataInitialized())
            {
                // The cache is read only before the first reload. It fills showCollection and
                // posts GET_SHOWSLIST_FROMDB to bind the adapter.
                initDataFromDb();
            }
        }

        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel(activity.getString(R.string.pull_to_refresh_pull_label_footer));
                refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(activity.getString(R.string.pull_to_refresh_pull_label_footer));
                refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(activity.getString(R.string.pull_to_refresh_release_label_footer));
                // The current mode tells which edge was pulled: the start reloads page 0, and the
                // end fetches the next page.
                if(mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                {
                    // 下拉刷新
                    new GetDataTask().execute("header");
                    MobclickAgent.onEvent(activity, "MainSlideListRefresh");
                }
                else if(mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
                {
                    // 上拉加载更多
                    new GetDataTask().execute("footer");
                    MobclickAgent.onEvent(activity, "MainSlideListShowMore");
                }

            }

        });

        mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {

            @Override
            public void onLastItemVisible()
            {
            }
        });

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                Bundle bundle = new Bundle();
                ShowCollectionLock.lock();
                // The item is read at position - 1, so position 0 of the list is a row before the
                // first item.
                bundle.putInt("show_id", mAdapter.getItem(position - 1).getId());
                bundle.putString("show_title", mAdapter.getItem(position - 1).getTitle());
                bundle.putString("show_pic_url",mAdapter.getItem(position - 1).getPicURL());
                ShowCollectionLock.unlock();
                Intent intent = new Intent(activity.getApplicationContext(), DetailTicketActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                MobclickAgent.onEvent(activity, "MainClickSelectTicket");
            }
        });
        return view;
    }

    @SuppressLint("NewApi")
    private void initDataFromDb()
    {
        String dataFromDbString = showesDB.query(day, currentType);
        // An empty string means nothing is cached for this day and type.
        if(dataFromDbString.isEmpty())
        {
            Log.e(TAG, "No data from db");
        }
        else
        {
            ShowCollectionLock.lock();
            int result = showCollection.replace(dataFromDbString);
            ShowCollectionLock.unlock();
            if(result != -1)
            {
                // Posting binds the adapter after onCreateView returns. A parse result of -1 binds
                // nothing.
                handler.obtainMessage(GET_SHOWSLIST_FROMDB).sendToTarget();
            }
        }
    }

    private void updateDataToDb(String shows)
    {
        try
        {
            // Stores the raw server string under this day and type so that initDataFromDb can show
            // it on a later creation.
            showesDB.update(day, currentType, shows);
        }
        catch(IllegalStateException e)
        {
            // the fragment was destroyed and its db closed while the load ran
            Log.e(TAG, "db closed, list not stored");
        }
    }

    /**
     * Full reload of page 0, started only when no other full reload is running.
     */
    private void initData(final boolean needUpdate)
    {
        if(!refreshing)
        {
            refreshing = true;
            new Thread()
            {
                public void run()
                {
                    super.run();
                    pageIdx = 0;
                    // Captured so the handler can tell, through arg1, whether the type changed
                    // while the request ran.
                    int currentTypeInThread = currentType;
                    String url = NetworkUrlUtils.getShowListURL(day, currentTypeInThread, pageIdx, pageSize, getPhoneNumber());
                    String strDataFromServer = NetworkDataUtils.getNetData(url);

                    // A null result from getNetData is treated as a failed request.
                    if(strDataFromServer == null)
                    {
                        Log.e(TAG, "error: empty data or connection error!!");
                        handler.obtainMessage(NO_SHOWSLIST_FROMNET).sendToTarget();
                    }
                    else
                    {
                        ShowCollectionLock.lock();
                        int result = tempShowCollection.replace(strDataFromServer);
                        ShowCollectionLock.unlock();
                        if(result != -1)
                        {
                            // With needUpdate false, the data is parsed and cached but never shown,
                            // and refreshing is not cleared.
                            if(needUpdate)
                            {
                                handler.obtainMessage(GET_SHOWSLIST_FROMNET, currentTypeInThread, 0).sendToTarget();
                            }

                            // Only type 0 responses from this path are written to the db cache.
                            if(currentTypeInThread == 0)
                            {
                                updateDataToDb(strDataFromServer);
                            }
                        }
                        else
                        {
                            handler.obtainMessage(NO_SHOWSLIST_FROMNET).sendToTarget();
                        }
                    }

                }
            }.start();
        }

    }

    /**
     * Returns the stored phone number, or an empty string when none is saved, trimmed and sent
     * with each list request.
     */
    private String getPhoneNumber()
    {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
        String phoneNumber = share.getString(Constants.PHONENUMBER, "");
        return (phoneNumber.trim());
    }

    /**
     * Example: a stamp from 10 minutes ago gives 600000 ms, below INTERVAL's 1800000, so no
     * reload. A stamp from 40 minutes ago, a stamp of -1, or one ahead of the clock each cause a
     * reload.
     */
    private boolean ifNeedAutoRefresh()
    {
        boolean needRefresh = true;

        if(firstCreate)
        {
            needRefresh = true;
            firstCreate = false;
        }
        else
        {
            long lastTime = getRefreshTime();
            long interval = System.currentTimeMillis() - lastTime;
            if(lastTime != -1 && interval < INTERVAL && interval > 0)
            {
                needRefresh = false;
            }
        }

        return needRefresh;
    }

    /**
     * Builds the progress text from the age of the day's stamp in seconds. Example: 125 s gives
     * 125/60 + 1 = 3 minutes ago, 7200 s gives 2 hours ago, and 90000 s gives 1 day ago. With no
     * stamp (-1), or a stamp ahead of the clock, the plain updating text is kept.
     */
    private String getProgressTime()
    {
        long lastTime = getRefreshTime();
        long interval = (System.currentTimeMillis() - lastTime) / 1000;
        long INTERVAL_HOUR = 3600;
        long INTERVAL_DAY = 86400;
        String progressTimeString = "更新中…";
        if(lastTime != -1)
        {
            if(interval >= 0 && interval < INTERVAL_HOUR)
            {
                progressTimeString = ((interval / 60) + 1) + "分钟前更新…";
            }
            else if(interval >= INTERVAL_HOUR && interval < INTERVAL_DAY)
            {
                progressTimeString = (interval / INTERVAL_HOUR) + "小时前更新…";
            }
            else if(interval >= INTERVAL_DAY)
            {
                progressTimeString = (interval / INTERVAL_DAY) + "天前更新…";
            }
        }

        return progressTimeString;
    }

    /**
     * Maps days 1 to 4 onto the four stored stamps. Any other day has no stamp and gets -1, so
     * every resume reloads it.
     */
    private long getRefreshTime()
    {
        long time = -1;
        if(day == 1)
        {
            time = getRefreshTimeToday();
        }
        else if(day == 2)
        {
            time = getRefreshTimeTomorrow();
        }
        else if(day == 3)
        {
            time = getRefreshTimeWeek();
        }
        else if(day == 4)
        {
            time = getRefreshTimeMore();
        }

        return time;
    }

    /**
     * A day outside 1 to 4 stores nothing.
     */
    private void setRefreshTime(long time)
    {
        if(day == 1)
        {
            setRefreshTimeToday(time);
        }
        else if(day == 2)
        {
            setRefreshTimeTomorrow(time);
        }
        else if(day == 3)
        {
            setRefreshTimeWeek(time);
        }
        else if(day == 4)
        {
            setRefreshTimeMore(time);
        }

    }

    /**
     * Each getter returns -1 when its key was never written; each setter commits synchronously.
     */
    private long getRefreshTimeToday()
    {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
        long time = share.getLong(Constants.REFRESHTIMETODAY, -1);
        return time;
    }

    private void setRefreshTimeToday(long time)
    {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
        share.edit().putLong(Constants.REFRESHTIMETODAY, time).commit();
    }

    private long getRefreshTimeTomorrow()
    {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
        long time = share.getLong(Constants.REFRESHTIMETOMORROW, -1);
        return time;
    }

    private void setRefreshTimeTomorrow(long time)
    {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
        share.edit().putLong(Constants.REFRESHTIMETOMORROW, time).commit();
    }

    private long getRefreshTimeWeek()
    {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
        long time = share.getLong(Constants.REFRESHTIMEWEEK, -1);
        return time;
    }

    private void setRefreshTimeWeek(long time)
    {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
        share.edit().putLong(Constants.REFRESHTIMEWEEK, time).commit();
    }

    private long getRefreshTimeMore()
    {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
        long time = share.getLong(Constants.REFRESHTIMEMORE, -1);
        return time;
    }

    private void setRefreshTimeMore(long time)
    {
        SharedPreferences share = activity.getSharedPreferences(Constants.refFilename, Activity.MODE_PRIVATE);
        share.edit().putLong(Constants.REFRESHTIMEMORE, time).commit();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; it only starts the delayed
     * full reload requested by setUserVisibleHint.
     */
    Handler noDataHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case NODATATOINIT:
                    if(pullRefreshProgressLayout != null)
                    {
                        pullRefreshProgressLayout.setVisibility(View.VISIBLE);
                        pullRefreshProgressTime.setText(getProgressTime());
                    }

                    if(mRefreshListView != null)
                    {
                        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    // initData does nothing while a reload is already running, so a reload that
                    // onResume started during the wait is not repeated.
                    initData(true);

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Receives results from the db read, the reload thread and GetDataTask, and applies them to
     * the views on its own thread.
     */
    Handler handler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case GET_SHOWSLIST_FROMDB:
                {
                    ShowCollectionLock.lock();
                    mAdapter = new ShowsAdapter(activity, showCollection);
                    ShowCollectionLock.unlock();
                    // Binds the cached list; a network reload started by onResume replaces it
                    // later.
                    mRefreshListView.setAdapter(mAdapter);
                    break;
                }

                case GET_SHOWSLIST_FROMNET:
                {
                    // Clearing refreshing first lets updateShowDueToTypeChange start the next
                    // reload.
                    setStatusAfterInitData();

                    // loaded for a type chosen away from meanwhile: load the chosen one instead
                    if(msg.arg1 != currentType)
                    {
                        updateShowDueToTypeChange();
                        break;
                    }

                    ShowCollectionLock.lock();
                    // The parsed temporary list is copied into the shown collection under the
                    // lock, so it becomes visible only at this step.
                    showCollection.replace(tempShowCollection);
                    mAdapter = new ShowsAdapter(activity, showCollection);
                    ShowCollectionLock.unlock();
                    mRefreshListView.setAdapter(mAdapter);
                    // Stamping the time makes onResume skip reloads of this day for the next 30
                    // minutes.
                    setRefreshTime(System.currentTimeMillis());
                    //set pull up and down labals
                    pullToRefreshlabel = DateUtils.formatDateTime(
                            activity, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    mRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(pullToRefreshlabel);
                    break;
                }

                case NO_SHOWSLIST_FROMNET:
                {
                    setStatusAfterInitData();
                    // A pending type change is still applied after a failure, before the failure
                    // toast.
                    updateShowDueToTypeChange();
                    Toast.makeText(activity, "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                }

                case PULL_TO_REFRESH_LABEL_UPDATE:
                {
                    pullToRefreshlabel = DateUtils.formatDateTime(
                            activity, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    mRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(pullToRefreshlabel);
                    break;
                }

                default:
                {
                    setStatusAfterInitData();
                    Toast.makeText(activity, "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                }
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Pull handling: "header" reloads page 0 straight into showCollection, and any other value
     * appends the next page.
     */
    private class GetDataTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String url = NetworkUrlUtils.getShowListURL(day, currentType, 0, pageSize, getPhoneNumber());

            // Any parameter other than header counts as the footer.
            if(params[0] != "header")//footer
            {
                pageIdx++;
                url = NetworkUrlUtils.getShowListURL(day, currentType, pageIdx, pageSize, getPhoneNumber());
            }
            else
            {
                pageIdx = 0;
            }
            String strDataFromServer = NetworkDataUtils.getNetData(url);
            if(strDataFromServer == null)
            {
                Log.e(TAG, "error: empty data or connection error!!");
                if(pageIdx > 0)
                {
                    // A failed pull-up returns the index to the last page that loaded, so the next
                    // pull-up asks for the same page again.
                    pageIdx--;
                }
                return "no";
            }

            if(params[0] == "header")
            {
                ShowCollectionLock.lock();
                int result = showCollection.replace(strDataFromServer);
                ShowCollectionLock.unlock();
                if(result != -1)
                {
                    // Only a parse that did not return -1 is cached, but the refresh stamp and
                    // header label below are updated either way.
                    updateDataToDb(strDataFromServer);
                }

                setRefreshTime(System.currentTimeMillis());
                handler.obtainMessage(PULL_TO_REFRESH_LABEL_UPDATE).sendToTarget();
            }
            else
            {
                ShowCollectionLock.lock();
                showCollection.add(strDataFromServer);
                ShowCollectionLock.unlock();
            }
            return "yes";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // onPostExecute runs on the main thread, so the adapter is created or refreshed here
            // under the lock.
            if(result == "yes")
            {
                if(mAdapter == null)
                {
                    ShowCollectionLock.lock();
                    mAdapter = new ShowsAdapter(activity, showCollection);
                    ShowCollectionLock.unlock();
                    mRefreshListView.setAdapter(mAdapter);
                }
                else
                {
                    ShowCollectionLock.lock();
                    mAdapter.updateShowCollection(showCollection);
                    mAdapter.notifyDataSetChanged();
                    ShowCollectionLock.unlock();
                }
            }
            else
            {
                // A failed request follows the same path as a failed full reload: state is reset
                // and a toast is shown.
                handler.obtainMessage(NO_SHOWSLIST_FROMNET).sendToTarget();
            }
            // Ends the pull animation in both outcomes.
            mRefreshListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    /**
     * Ends a reload: clears refreshing, hides the progress row and allows pulling from both ends.
     */
    private void setStatusAfterInitData()
    {
        refreshing = false;

        if(pullRefreshProgressLayout != null)
        {
            pullRefreshProgressLayout.setVisibility(View.GONE);
        }

        if(mRefreshListView != null)
        {
            mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

}
