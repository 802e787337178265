/*
 * Fetches the next batch of videos for the player and chooses the request from the source code
 * stored in PlayerCache. loadNext reads the page and the follow video id, marks the cache as
 * requested, and sends the request through the recommended feed, nearby or follow protocol. Each
 * path parses JSON into OpusInfo lists and reports through OpusListCallback. Network errors become
 * onEmpty, server failures become onError, and empty results become onLoaded with an empty list,
 * while non-empty results update the cache's paging. The nearby and recommended paths parse on the
 * Rx io scheduler and deliver on the main thread.
 */
package com.zaltatro.collegeshortvideo.module.player.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.HomeFeedProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.NearbyVideoProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.VideoFollowListProtocol;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.presenter.PlayerPresenter.OpusListCallback;
import com.zaltatro.collegeshortvideo.module.player.state.LocationInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.fanxing.core.protocol.HttpProtocol.JsonArrayCallback;
import com.zaltatro.fanxing.core.protocol.HttpProtocol.RawStringCallback;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 视频列表加载器
 */
public class OpusLoader
{

    /**
     * Shared player state, read for the source, the page and the follow video id, and written with
     * the new page and hasNextPage after loads.
     */
    PlayerCache playerCache;
    /**
     * Supplies the coordinates and region codes for the nearby request only.
     */
    private LocationInfo locationCache;

    public OpusLoader(PlayerCache playerCache, LocationInfo locationCache)
    {

        this.playerCache = playerCache;
        this.locationCache = locationCache;
    }

    /**
     * 根据来源加载下一波视频
     * 
     * @param activity 上下文
     * @param callback 数据结果回调
     */
    public void loadNext(Context activity, final OpusListCallback callback)
    {

        // Without a PlayerCache nothing is requested and the callback is never called.
        if (playerCache != null)
        {
            final int from = playerCache.getFrom();
            final int page = playerCache.getPage();
            // Runs before the switch, so the cache is marked for every source, including ones that
            // send no request.
            playerCache.markRequested();
            final String videoId = playerCache.getFollowVideoId();
            // The next page is the cached one plus one, so page 2 in the cache requests page 3.
            // Only a non-empty result on the following or nearby path stores the new page.
            int pageValue = page + 1;

            switch (from)
            {
                case 100:
                case 109:
                case 111:
                    loadRecommended(activity, pageValue, callback);
                    break;
                case 107:
                {
                    double longitude = locationCache.getLongitude();
                    double latitude = locationCache.getLatitude();
                    String provinceCode = locationCache.getProvinceCode();
                    String cityCode = locationCache.getCityCode();
                    loadNearby(activity, provinceCode, cityCode, longitude, latitude, pageValue, callback);
                }
                    break;
                case 130:
                case 131:
                {
                    loadFollowing(activity, pageValue, videoId, callback);
                }
                    break;
                // Any other source sends no request and leaves the callback uncalled.
                default:
                    break;
            }
        }
    }

    /**
     * 加载关注列表
     */
    private void loadFollowing(Context context, final int page, String videoId, final OpusListCallback callback)
    {

        // Parsing on this path runs on the thread that delivers onArray, unlike the nearby and
        // recommended paths.
        final VideoFollowListProtocol dapter = new VideoFollowListProtocol(context);

        dapter.setVideoId(videoId);
        dapter.request2(true, page, 0, new JsonArrayCallback() {
            @Override
            public void onNetworkError()
            {
                if (callback != null)
                {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage)
            {
                if (callback != null)
                {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onEmpty()
            {
                if (callback != null)
                {
                    callback.onLoaded(new ArrayList<OpusInfo>());
                }
            }

            @Override
            public void onArray(JSONArray array)
            {
                List<OpusInfo> list = OpusInfoParser.parseOpusArray(array);
                // A non-empty page stores its number and keeps paging open; an empty one delivers
                // an empty list and closes paging.
                if (list != null && list.size() > 0)
                {
                    playerCache.setPage(page);
                    playerCache.setHasNextPage(true);
                    callback.onLoaded(list);
                }
                else
                {
                    callback.onLoaded(new ArrayList<OpusInfo>());
                    playerCache.setHasNextPage(false);
                }
            }
        });
    }

    private void loadNearby(Context context, String proviceCode, String cityCode, double longitude, double latitude,
            final int page, final OpusListCallback callback)
    {

        // Without both a province code and a city code the request is skipped, and onError reports
        // code 0.
        if (TextUtils.isEmpty(proviceCode) || TextUtils.isEmpty(cityCode))
        {
            callback.onError(0, "provinceCode or cityCode is null");
            return;
        }

        NearbyVideoProtocol adapter = new NearbyVideoProtocol(context);
        adapter.setLocation(proviceCode, cityCode, longitude, latitude);

        adapter.request2(false, page, 6, new JsonArrayCallback() {
            @Override
            public void onNetworkError()
            {
                if (callback != null)
                {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage)
            {
                if (callback != null)
                {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onEmpty()
            {
                if (callback != null)
                {
                    callback.onLoaded(Collections.<OpusInfo> emptyList());
                }
            }

            @Override
            public void onArray(JSONArray array)
            {
                // The array is parsed on the io scheduler and handled on the main thread, so
                // playerCache is written on the main thread.
                rx.Observable.just(array).subscribeOn(Schedulers.io()).map(new Func1<JSONArray, List<OpusInfo>>() {
                    @Override
                    public List<OpusInfo> call(JSONArray jsonArray)
                    {
                        return parseArray(jsonArray);
                    }

                    public List<OpusInfo> parseArray(JSONArray array)
                    {
                        return OpusInfoParser.parseOpusArrayNullable(array);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<OpusInfo>>() {
                    @Override
                    public void call(List<OpusInfo> opusInfos)
                    {
                        handleList(opusInfos);
                    }

                    public void handleList(List<OpusInfo> list)
                    {
                        if (callback != null)
                        {
                            // This onEmpty is the enclosing JsonArrayCallback's, which passes an
                            // empty list to onLoaded; the page number is stored only for a
                            // non-empty result.
                            if (list.isEmpty())
                            {
                                onEmpty();
                            }
                            else
                            {
                                playerCache.setPage(page);
                                callback.onLoaded(list);
                            }
                        }
                        // Updated even when there is no callback: false after an empty list and
                        // true otherwise.
                        playerCache.setHasNextPage(!list.isEmpty());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable)
                    {
                        // Errors from parsing or handling end here. The stack trace is printed
                        // only when DebugLog.DEBUG is set, and the callback is not called.
                        printError(throwable);
                    }

                    public void printError(Throwable throwable)
                    {
                        if (DebugLog.DEBUG)
                        {
                            throwable.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 加载推荐列表
     */
    public void loadRecommended(Context context, final int page, final OpusListCallback callback)
    {

        // The feed request carries no page number, so on this path the result alone decides
        // hasNextPage.
        final HomeFeedProtocol dapter = new HomeFeedProtocol(context);
        dapter.loadFeed(new RawStringCallback() {
            @Override
            public void onNetworkError()
            {
                if (callback != null)
                {
                    callback.onEmpty();
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage)
            {
                if (callback != null)
                {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(String data)
            {
                rx.Observable.just(data).subscribeOn(Schedulers.io()).map(new Func1<String, List<OpusInfo>>() {
                    @Override
                    public List<OpusInfo> call(String s)
                    {
                        return parseJson(s);
                    }

                    public List<OpusInfo> parseJson(String s)
                    {
                        // The raw response is written to HomeFeedProtocol.cachePath only when it
                        // parses to at least one video, so any other response leaves the stored
                        // feed as it was.
                        List<OpusInfo> data = OpusInfoParser.parseOpusList(s);
                        if (data != null && data.size() > 0)
                        {
                            FileUtils2.writeString(s, HomeFeedProtocol.cachePath);
                        }
                        return data;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<OpusInfo>>() {
                    @Override
                    public void call(List<OpusInfo> opusInfos)
                    {
                        handleList(opusInfos);
                    }

                    public void handleList(List<OpusInfo> list)
                    {
                        if (list != null && list.size() > 0)
                        {
                            // 这里认为一定有下一页，直到没有内容时候返回为0长度的list
                            playerCache.setHasNextPage(true);
                            callback.onLoaded(list);
                        }
                        else
                        {
                            // A null or empty result is delivered as an empty list and closes
                            // paging.
                            callback.onLoaded(new ArrayList<OpusInfo>());
                            playerCache.setHasNextPage(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable)
                    {
                        printError(throwable);
                    }

                    public void printError(Throwable throwable)
                    {
                        if (DebugLog.DEBUG)
                        {
                            throwable.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取空列表提示文案
     */
    public String getEmptyTip()
    {
        int from = playerCache.getFrom();
        boolean hasNextPage = playerCache.hasNextPage();
        // Only source 122 with no further pages gets a tip. Every other case returns null, which
        // callers must handle.
        if (from == 122 && !hasNextPage)
        {
            return "已看完该分类的视频";
        }
        else
        {
            return null;
        }
    }
}
