/*
 * Declares a flat catalogue of named FxConfigKey constants, each built once from a fixed string
 * literal and shared by every class that refers to it. Interface fields are implicitly public,
 * static and final, so callers read them as FxConfigKeys.name, or by bare name after implementing
 * the interface; the explicit static final modifiers add nothing. No constant refers to another,
 * so the textual order of initialization never changes a value. Each initializer calls a
 * constructor, so none is a compile-time constant, and the first read of any field initializes the
 * interface and creates every instance at once.
 */
package com.zaltatro.fanxing.core.protocol;

/**
 * The interface has no methods and no mutable fields of its own. Every field is a final reference
 * assigned during initialization, so the set of constants cannot change at run time. Whether an
 * FxConfigKey object can change depends on that class. The JVM runs this initialization under its
 * class-initialization lock, so every thread that reads a field sees the assigned reference.
 */
public interface FxConfigKeys {
    /**
     * lastid and channelid are the only two literals here with no dot. The field lastId raises a
     * letter that its string keeps lower case, so the field name cannot be turned back into the
     * literal by any rule; copy the literal itself when matching against it.
     */
    static final FxConfigKey lastId = new FxConfigKey("lastid");
    static final FxConfigKey channelId = new FxConfigKey("channelid");
    /**
     * For api. literals, most field names drop the leading api., split the rest on dots and
     * underscores, and raise the first letter of each later piece. Worked example:
     * api.mfx_appconf.config_index gives mfx, appconf, config and index, hence
     * mfxAppconfConfigIndex. Some entries break this pattern, so trace a string by its literal,
     * not by a name rebuilt from it.
     */
    static final FxConfigKey mfxAppconfConfigIndex = new FxConfigKey("api.mfx_appconf.config_index");
    /**
     * The V04 and V05 literals differ only in their last characters and are separate instances.
     * Adding a newer version as a new field, as here, leaves every reference to the older field on
     * the older string.
     */
    static final FxConfigKey mfanxingRoomLivehallIndexV04 = new FxConfigKey("api.mfanxing.room_livehall_indexV04");
    static final FxConfigKey mfanxingRoomLivehallIndexV05 = new FxConfigKey("api.mfanxing.room_livehall_indexV05");
    /**
     * The unversioned, V01 and V02 room_live_list_by_group keys sit side by side, each field
     * carrying the same suffix as its literal, so they can be told apart by name alone.
     */
    static final FxConfigKey mfanxingRoomLiveListByGroup = new FxConfigKey("api.mfanxing.room_live_list_by_group");
    static final FxConfigKey mfanxingRoomLiveListByGroupV01 = new FxConfigKey("api.mfanxing.room_live_list_by_groupV01");
    static final FxConfigKey mfanxingRoomLiveListByGroupV02 = new FxConfigKey("api.mfanxing.room_live_list_by_groupV02");
    /**
     * This literal adds an index. segment and ends in a lower-case _v3, so its spelling differs
     * from the room_live_list_by_group series above at the third segment, not only at the suffix.
     */
    static final FxConfigKey mfanxingIndexLiveListByGroupV3 = new FxConfigKey("api.mfanxing.index.live_list_by_group_v3");
    /**
     * get_he_user_info, get_user_info, get_login_user_info and get_ext_user_info share words but
     * are four distinct literals. String.equals compares whole strings, so no one of them matches
     * another.
     */
    static final FxConfigKey mfanxingGetHeUserInfo = new FxConfigKey("api.mfanxing.get_he_user_info");
    static final FxConfigKey mfanxingGetUserInfo = new FxConfigKey("api.mfanxing.get_user_info");
    static final FxConfigKey mfanxingGetLoginUserInfo = new FxConfigKey("api.mfanxing.get_login_user_info");
    static final FxConfigKey mfanxingGetExtUserInfo = new FxConfigKey("api.mfanxing.get_ext_user_info");
    static final FxConfigKey mfanxingSetUserInfo = new FxConfigKey("api.mfanxing.set_user_info");
    /**
     * user_login_v1 ends in a lower-case v1, while the gift list keys below use V03 and V04. As
     * strings these cases differ, so keep each literal's case exactly when adding a sibling
     * version.
     */
    static final FxConfigKey mfanxingUserLoginV1 = new FxConfigKey("api.mfanxing.user_login_v1");
    /**
     * The doubled Gift in this field name comes straight from the literal's gift and giftList
     * pieces.
     */
    static final FxConfigKey mfanxingGiftGiftListV03 = new FxConfigKey("api.mfanxing.gift_giftList_V03");
    static final FxConfigKey mfanxingGiftMGiftRes = new FxConfigKey("api.mfanxing.gift_mGiftRes");
    static final FxConfigKey mfanxingGiftGiftListV04 = new FxConfigKey("api.mfanxing.gift_giftList_V04");
    static final FxConfigKey mfanxingGiftStorageGift = new FxConfigKey("api.mfanxing.gift_storageGift");
    /**
     * giftListWithPk is camel case inside one segment with no underscore, unlike gift_giftList_V04
     * just above, so the field simply puts mfanxing in front of the literal's last segment.
     */
    static final FxConfigKey mfanxingGiftListWithPk = new FxConfigKey("api.mfanxing.giftListWithPk");
    /**
     * This field drops the fx segment: api.fx.pkcenter.getCurrHourRanking becomes
     * pkcenterGetCurrHourRanking, not fxPkcenterGetCurrHourRanking. Rebuilding a literal from this
     * name by the usual pattern gives the wrong string.
     */
    static final FxConfigKey pkcenterGetCurrHourRanking = new FxConfigKey("api.fx.pkcenter.getCurrHourRanking");
    static final FxConfigKey pkcenterGetTodayQualifying = new FxConfigKey("api.fx.pkcenter.getTodayQualifying");
    /**
     * The send literals mix styles: sendSongGift is camel case, while send_money_gift and
     * send_star use underscores. Each field keeps whatever word breaks its literal has, so the
     * names look uniform while the strings do not.
     */
    static final FxConfigKey mfanxingGiftSendSongGift = new FxConfigKey("api.mfanxing.gift_sendSongGift");
    static final FxConfigKey mfanxingGiftSendMoneyGift = new FxConfigKey("api.mfanxing.gift_send_money_gift");
    static final FxConfigKey mfanxingGiftSendStar = new FxConfigKey("api.mfanxing.gift_send_star");
    /**
     * The login literals come in plain and versioned pairs, login_by_pwd with v7_login_by_pwd and
     * login_by_verifycode with v4_login_by_verifycode. The version tag opens the last segment, so
     * the field name puts it right after mfx, as in mfxV7LoginByPwd.
     */
    static final FxConfigKey mfxLoginByPwd = new FxConfigKey("api.mfx.login_by_pwd");
    static final FxConfigKey mfxV7LoginByPwd = new FxConfigKey("api.mfx.v7_login_by_pwd");
    static final FxConfigKey mfxLoginByVerifycode = new FxConfigKey("api.mfx.login_by_verifycode");
    static final FxConfigKey mfxV4LoginByVerifycode = new FxConfigKey("api.mfx.v4_login_by_verifycode");
    static final FxConfigKey mfxV3SendMobileCode = new FxConfigKey("api.mfx.v3_send_mobile_code");
    static final FxConfigKey mfxLoginByOpenplat = new FxConfigKey("api.mfx.login_by_openplat");
    static final FxConfigKey mfxLoginByToken = new FxConfigKey("api.mfx.login_by_token");
    /**
     * send_money_big_gift and send_money_gift differ by one inserted word. A search on a shared
     * prefix can land on either, so match whole strings.
     */
    static final FxConfigKey mfanxingGiftSendMoneyBigGift = new FxConfigKey("api.mfanxing.gift_send_money_big_gift");
    static final FxConfigKey mfanxingGiftSendAlbumGift = new FxConfigKey("api.mfanxing.gift_send_album_gift");
    static final FxConfigKey mfanxingGiftSendStorageGift = new FxConfigKey("api.mfanxing.gift_sendStorageGift");
    static final FxConfigKey mfanxingGiftSendSongStorageGift = new FxConfigKey("api.mfanxing.gift_sendSongStorageGift");
    /**
     * mps_buss holds an underscore inside its segment, which the pattern turns into mpsBuss. The
     * mobileLive_ piece after it is also split at its underscore, giving
     * mpsBussMobileLiveGiftSendStarMoneyGift.
     */
    static final FxConfigKey mpsBussMobileLiveGiftSendStarMoneyGift = new FxConfigKey("api.mps_buss.mobileLive_gift_send_star_money_gift");
    static final FxConfigKey mpsBussMobileLiveGiftSendStarMoneyBigGift = new FxConfigKey("api.mps_buss.mobileLive_gift_send_star_money_big_gift");
    static final FxConfigKey mpsBussMobileLiveGiftSendAlbumGift = new FxConfigKey("api.mps_buss.mobileLive_gift_send_album_gift");
    /**
     * The two get_enter_room_info keys share their last segment but differ in the service segment,
     * mps_buss against mfanxing. Swapping one for the other changes the literal passed on, not
     * just the name.
     */
    static final FxConfigKey mpsBussGetEnterRoomInfo = new FxConfigKey("api.mps_buss.get_enter_room_info");
    static final FxConfigKey mfanxingGetEnterRoomInfo = new FxConfigKey("api.mfanxing.get_enter_room_info");
    /**
     * The ordersongsquare literals keep camel-case actions such as rewardOrderSong and
     * isInService. Each field is mfxOrdersongsquare followed by that action with its first letter
     * raised.
     */
    static final FxConfigKey mfxOrdersongsquareRewardOrderSong = new FxConfigKey("api.mfx.ordersongsquare.rewardOrderSong");
    static final FxConfigKey mfxOrdersongsquareIsInService = new FxConfigKey("api.mfx.ordersongsquare.isInService");
    static final FxConfigKey mfxOrdersongsquareIsBoss = new FxConfigKey("api.mfx.ordersongsquare.isBoss");
    static final FxConfigKey mfxOrdersongsquareGetReward = new FxConfigKey("api.mfx.ordersongsquare.getReward");
    static final FxConfigKey mfxOrdersongsquareBossLeave = new FxConfigKey("api.mfx.ordersongsquare.bossLeave");
    static final FxConfigKey mfxOrdersongsquareLikeCount = new FxConfigKey("api.mfx.ordersongsquare.likeCount");
    static final FxConfigKey mfxOrdersongsquareGetRewardList = new FxConfigKey("api.mfx.ordersongsquare.getRewardList");
    static final FxConfigKey mfxOrdersongsquareGetMyReward = new FxConfigKey("api.mfx.ordersongsquare.getMyReward");
    static final FxConfigKey mfxOrdersongsquareGetSquareHeadline = new FxConfigKey("api.mfx.ordersongsquare.getSquareHeadline");
    static final FxConfigKey mfxOrdersongsquareGetHomeHeadline = new FxConfigKey("api.mfx.ordersongsquare.getHomeHeadline");
    static final FxConfigKey mfxOrdersongsquareChooseStar = new FxConfigKey("api.mfx.ordersongsquare.chooseStar");
    /**
     * hot_songs_list splits at underscores, while the later getsongchooselistv2 on the same
     * vodcenter path is one lower-case run. The fields therefore differ in shape:
     * fxVodcenterHotSongsList against fxVodcenterGetsongchooselistv2.
     */
    static final FxConfigKey fxVodcenterHotSongsList = new FxConfigKey("api.fx.vodcenter.hot_songs_list");
    static final FxConfigKey fxVodcenterSearchRecommendSongs = new FxConfigKey("api.fx.vodcenter.search_recommend_songs");
    /**
     * GuardService is capitalized inside these literals. The later group under api.fx.guard. is
     * lower case, and String.equals treats the two spellings as different strings.
     */
    static final FxConfigKey fxGuardServiceGetUserGuardLst = new FxConfigKey("api.fx.GuardService.getUserGuardLst");
    static final FxConfigKey fxGuardServiceGetStarGuardLst = new FxConfigKey("api.fx.GuardService.getStarGuardLst");
    static final FxConfigKey fxGuardServiceGetRoomGuardLst = new FxConfigKey("api.fx.GuardService.getRoomGuardLst");
    static final FxConfigKey fxGuardServiceGetGuardinfo = new FxConfigKey("api.fx.GuardService.getGuardinfo");
    static final FxConfigKey fxGuardServiceBuyList = new FxConfigKey("api.fx.GuardService.buyList");
    static final FxConfigKey fxGuardServiceBuyGuard = new FxConfigKey("api.fx.GuardService.buyGuard");
    static final FxConfigKey mfanxingBigGiftVersionV2 = new FxConfigKey("api.mfanxing.bigGiftVersion_v2");
    static final FxConfigKey mfanxingReportBigGiftGray = new FxConfigKey("api.mfanxing.reportBigGiftGray");
    /**
     * The digital album keys spread over api.fx.user., api.fx.digital_staralbum. and api.fx.room.,
     * so related actions do not share one prefix. The field names show which path each uses, for
     * example fxDigitalStaralbum against fxUser.
     */
    static final FxConfigKey fxUserGetSelfBuyDigitalAlbumList = new FxConfigKey("api.fx.user.get_self_buy_digital_album_list");
    static final FxConfigKey fxUserGetPublishDigitalAlbumList = new FxConfigKey("api.fx.user.get_publish_digital_album_list");
    static final FxConfigKey fxDigitalStaralbumTokenForAudioUpload = new FxConfigKey("api.fx.digital_staralbum.token_for_audio_upload");
    static final FxConfigKey fxDigitalStaralbumConfigForCreate = new FxConfigKey("api.fx.digital_staralbum.config_for_create");
    static final FxConfigKey fxDigitalStaralbumCreateAlbum = new FxConfigKey("api.fx.digital_staralbum.create_album");
    static final FxConfigKey fxDigitalStaralbumSongHashStatus = new FxConfigKey("api.fx.digital_staralbum.song_hash_status");
    static final FxConfigKey fxDigitalStaralbumRemoveAlbum = new FxConfigKey("api.fx.digital_staralbum.remove_album");
    /**
     * star_digitalAlbum_info mixes underscore-split and camel-case words in one segment. Split at
     * the underscores it gives star, digitalAlbum and info, hence fxRoomStarDigitalAlbumInfo.
     */
    static final FxConfigKey fxRoomStarDigitalAlbumInfo = new FxConfigKey("api.fx.room.star_digitalAlbum_info");
    static final FxConfigKey fxDigitalStaralbumPurchaseAlbum = new FxConfigKey("api.fx.digital_staralbum.purchase_album");
    static final FxConfigKey fxUserGetDigitalAlbumDetail = new FxConfigKey("api.fx.user.get_digital_album_detail");
    static final FxConfigKey fxUserGetDigitalAlbumSongUrl = new FxConfigKey("api.fx.user.get_digital_album_song_url");
    /**
     * watchword_use extends watchword with _use, so a prefix match on the first literal also
     * matches the second.
     */
    static final FxConfigKey mfxPullnewWatchword = new FxConfigKey("api.mfx.pullnew.watchword");
    static final FxConfigKey mfxPullnewWatchwordUse = new FxConfigKey("api.mfx.pullnew.watchword_use");
    /**
     * Literals that begin with html. keep that piece in their field names, unlike api., which the
     * names drop: html.mfanxing.pullnew becomes htmlMfanxingPullnew.
     */
    static final FxConfigKey htmlMfanxingPullnew = new FxConfigKey("html.mfanxing.pullnew");
    static final FxConfigKey fxDigitalStaralbumUpdateAlbum = new FxConfigKey("api.fx.digital_staralbum.update_album");
    /**
     * mfx_tasksystem holds its underscore inside the segment, so these fields start with
     * mfxTasksystem. The songcard and tasks actions are interleaved here; order has no effect on
     * any value.
     */
    static final FxConfigKey mfxTasksystemTasksIsShow = new FxConfigKey("api.mfx_tasksystem.tasks_is_show");
    static final FxConfigKey mfxTasksystemTasksList = new FxConfigKey("api.mfx_tasksystem.tasks_list");
    static final FxConfigKey mfxTasksystemSongcardReward = new FxConfigKey("api.mfx_tasksystem.songcard_reward");
    static final FxConfigKey mfxTasksystemTasksReward = new FxConfigKey("api.mfx_tasksystem.tasks_reward");
    static final FxConfigKey mfxTasksystemSongcardGet = new FxConfigKey("api.mfx_tasksystem.songcard_get");
    static final FxConfigKey mfxTasksystemTasksComplete = new FxConfigKey("api.mfx_tasksystem.tasks_complete");
    /**
     * getmultistreamaddr is a single lower-case run in the literal, yet the field raises letters
     * inside it (GetMultistreamAddr). The literal cannot be rebuilt from this name.
     */
    static final FxConfigKey fxVideoGetMultistreamAddr = new FxConfigKey("api.fx.video.getmultistreamaddr");
    static final FxConfigKey mfanxingDiscoverGetActivityList = new FxConfigKey("api.mfanxing.discover.getActivityList");
    /**
     * classifyTab sits under api.mfanxing.index. while classifyMore sits directly under
     * api.mfanxing., so these similar names point at literals of different depth.
     */
    static final FxConfigKey mfanxingIndexClassifyTab = new FxConfigKey("api.mfanxing.index.classifyTab");
    static final FxConfigKey mfanxingClassifyMore = new FxConfigKey("api.mfanxing.classifyMore");
    static final FxConfigKey showIndexGetHourRankRecStar = new FxConfigKey("api.show.index.getHourRankRecStar");
    static final FxConfigKey mfanxingRoomCollectionPk = new FxConfigKey("api.mfanxing.room_collection_pk");
    static final FxConfigKey showIndexGetCollection = new FxConfigKey("api.show.index.getCollection");
    /**
     * mfanxing_home joins two words with an underscore inside one segment, so the fields read
     * mfanxingHome, while the literal keeps the underscore rather than a dot between them.
     */
    static final FxConfigKey mfanxingHomeLiveNewRecStarsV1 = new FxConfigKey("api.mfanxing_home.live_new_rec_starsV1");
    static final FxConfigKey mfanxingHomeLiveListRecommend = new FxConfigKey("api.mfanxing_home.live_list_recommend");
    static final FxConfigKey mfanxingHomeLiveRecommendStars = new FxConfigKey("api.mfanxing_home.live_recommend_stars");
    static final FxConfigKey showIndexGetGeneralTopicList = new FxConfigKey("api.show.index.getGeneralTopicList");
    static final FxConfigKey showIndexGetDetailTopicList = new FxConfigKey("api.show.index.getDetailTopicList");
    /**
     * shortvideo. literals carry no api. prefix, and their field names begin directly with
     * shortvideo.
     */
    static final FxConfigKey shortvideoAudioCatalog = new FxConfigKey("shortvideo.audio.catalog");
    /**
     * catalog.list extends catalog by one dot segment, and singer.catalog.list extends
     * singer.catalog the same way. A prefix match on the shorter literal catches the longer one as
     * well.
     */
    static final FxConfigKey shortvideoAudioCatalogList = new FxConfigKey("shortvideo.audio.catalog.list");
    static final FxConfigKey shortvideoSingerCatalog = new FxConfigKey("shortvideo.singer.catalog");
    static final FxConfigKey shortvideoSingerCatalogList = new FxConfigKey("shortvideo.singer.catalog.list");
    static final FxConfigKey shortvideoSingerAudioList = new FxConfigKey("shortvideo.singer.audio.list");
    static final FxConfigKey shortvideoAudioGet = new FxConfigKey("shortvideo.audio.get");
    static final FxConfigKey shortvideoCollectionAudioinfo = new FxConfigKey("shortvideo.collection.audioinfo");
    static final FxConfigKey shortvideoAudioSearch = new FxConfigKey("shortvideo.audio.search");
    static final FxConfigKey shortvideoAudioReport = new FxConfigKey("shortvideo.audio.report");
    static final FxConfigKey shortvideoAudioHot = new FxConfigKey("shortvideo.audio.hot");
    static final FxConfigKey shortvideoAudioAudition = new FxConfigKey("shortvideo.audio.audition");
    static final FxConfigKey shortvideoVideoViewReport = new FxConfigKey("shortvideo.video.view.report");
    static final FxConfigKey shortvideoVideoLike = new FxConfigKey("shortvideo.video.like");
    static final FxConfigKey shortvideoVideoIslike = new FxConfigKey("shortvideo.video.islike");
    static final FxConfigKey shortvideoVideoPlay = new FxConfigKey("shortvideo.video.play");
    /**
     * conf.video.costar.entry is the first shortvideo.conf. key. The Conf in its field name keeps
     * it apart from the shortvideo.video. keys.
     */
    static final FxConfigKey shortvideoConfVideoCostarEntry = new FxConfigKey("shortvideo.conf.video.costar.entry");
    static final FxConfigKey shortvideoVideoSave = new FxConfigKey("shortvideo.video.save");
    /**
     * video.save.v2 gives its version its own dot segment, while moment.private_v2 below joins the
     * version with an underscore. Both become V2 in the field name, hiding that the separators
     * differ.
     */
    static final FxConfigKey shortvideoVideoSaveV2 = new FxConfigKey("shortvideo.video.save.v2");
    static final FxConfigKey shortvideoTopicItems = new FxConfigKey("shortvideo.topic.items");
    static final FxConfigKey shortvideoVideoLink = new FxConfigKey("shortvideo.video.link");
    static final FxConfigKey shortvideoVideoHot = new FxConfigKey("shortvideo.video.hot");
    static final FxConfigKey shortvideoVideoCityEntry = new FxConfigKey("shortvideo.video.city.entry");
    static final FxConfigKey shortvideoVideoLatest = new FxConfigKey("shortvideo.video.latest");
    static final FxConfigKey shortvideoVideoLbs = new FxConfigKey("shortvideo.video.lbs");
    static final FxConfigKey shortvideoVideoFocusHasNes = new FxConfigKey("shortvideo.video.focus.hasNes");
    static final FxConfigKey shortvideoVideoFocus = new FxConfigKey("shortvideo.video.focus");
    /**
     * The moment keys pair plain and _v2 literals for private and public. Each form is a separate
     * constant, and either may be referenced.
     */
    static final FxConfigKey shortvideoMomentPrivate = new FxConfigKey("shortvideo.moment.private");
    static final FxConfigKey shortvideoMomentPublic = new FxConfigKey("shortvideo.moment.public");
    static final FxConfigKey shortvideoMomentPrivateV2 = new FxConfigKey("shortvideo.moment.private_v2");
    static final FxConfigKey shortvideoMomentPublicV2 = new FxConfigKey("shortvideo.moment.public_v2");
    static final FxConfigKey shortvideoMomentDelete = new FxConfigKey("shortvideo.moment.delete");
    static final FxConfigKey shortvideoMomentLike = new FxConfigKey("shortvideo.moment.like");
    static final FxConfigKey shortvideoMomentUnlike = new FxConfigKey("shortvideo.moment.unlike");
    static final FxConfigKey shortvideoVideoCollege = new FxConfigKey("shortvideo.video.college");
    static final FxConfigKey shortvideoWishApplymsg = new FxConfigKey("shortvideo.wish.applymsg");
    static final FxConfigKey shortvideoPhotoAlbum = new FxConfigKey("shortvideo.photo.album");
    static final FxConfigKey shortvideoAlbumPhotoDelete = new FxConfigKey("shortvideo.album.photo.delete");
    static final FxConfigKey shortvideoSchoolDaily = new FxConfigKey("shortvideo.school.daily");
    static final FxConfigKey shortvideoVideoCollegeHot = new FxConfigKey("shortvideo.video.college.hot");
    static final FxConfigKey shortvideoVideoSchoolList = new FxConfigKey("shortvideo.video.school.list");
    static final FxConfigKey shortvideoRecMaster = new FxConfigKey("shortvideo.rec.master");
    static final FxConfigKey shortvideoVideoRec = new FxConfigKey("shortvideo.video.rec");
    static final FxConfigKey shortvideoVideoFav = new FxConfigKey("shortvideo.video.fav");
    static final FxConfigKey shortvideoVideoLikeQuery = new FxConfigKey("shortvideo.video.like.query");
    static final FxConfigKey shortvideoVideoUnfav = new FxConfigKey("shortvideo.video.unfav");
    static final FxConfigKey shortvideoVideoFollowList = new FxConfigKey("shortvideo.video.follow.list");
    /**
     * shortvideo.video.foucs and shortvideo.video.focus are different literals held by different
     * fields. Each field name keeps its literal's spelling.
     */
    static final FxConfigKey shortvideoVideoFoucs = new FxConfigKey("shortvideo.video.foucs");
    static final FxConfigKey shortvideoVideoPlayTrace = new FxConfigKey("shortvideo.video.play.trace");
    static final FxConfigKey shortvideoVideoAudioNew = new FxConfigKey("shortvideo.video.audio.new");
    /**
     * This literal appears again later under shortvideoVideoAudioHotAlt. The two fields hold
     * separate FxConfigKey objects built from equal strings, so comparing the fields with == gives
     * false. Whether other comparisons treat them as equal rests on FxConfigKey.
     */
    static final FxConfigKey shortvideoVideoAudioHot = new FxConfigKey("shortvideo.video.audio.hot");
    static final FxConfigKey shortvideoVideoNear = new FxConfigKey("shortvideo.video.near");
    static final FxConfigKey shortvideoOperationTextlink = new FxConfigKey("shortvideo.operation.textlink");
    static final FxConfigKey shortvideoUserMyVideos = new FxConfigKey("shortvideo.user.myVideos");
    static final FxConfigKey shortvideoUserVideos = new FxConfigKey("shortvideo.user.videos");
    static final FxConfigKey shortvideoUserDeleteVideo = new FxConfigKey("shortvideo.user.delete.video");
    /**
     * list, list_recommend, list_video and list_recommend_all share a leading word inside one
     * segment. Splitting at the underscores gives names such as shortvideoTopicListRecommendAll.
     */
    static final FxConfigKey shortvideoTopicList = new FxConfigKey("shortvideo.topic.list");
    static final FxConfigKey shortvideoTopicListRecommend = new FxConfigKey("shortvideo.topic.list_recommend");
    static final FxConfigKey shortvideoTopicListVideo = new FxConfigKey("shortvideo.topic.list_video");
    static final FxConfigKey shortvideoTopicListRecommendAll = new FxConfigKey("shortvideo.topic.list_recommend_all");
    static final FxConfigKey shortvideoTopicDetail = new FxConfigKey("shortvideo.topic.detail");
    static final FxConfigKey shortvideoTopicDetailVideos = new FxConfigKey("shortvideo.topic.detail.videos");
    static final FxConfigKey shortvideoAudioVideos = new FxConfigKey("shortvideo.audio.videos");
    static final FxConfigKey shortvideoConfigSplash = new FxConfigKey("shortvideo.config.splash");
    static final FxConfigKey shortvideoCollectionVideolist = new FxConfigKey("shortvideo.collection.videolist");
    static final FxConfigKey shortvideoVideoUploadSwitch = new FxConfigKey("shortvideo.video.upload.switch");
    static final FxConfigKey shortvideoAudioVideoFocus = new FxConfigKey("shortvideo.audio.video.focus");
    static final FxConfigKey shortvideoAudioVideoFocusRemove = new FxConfigKey("shortvideo.audio.video.focus.remove");
    static final FxConfigKey shortvideoVideoRecordEntry = new FxConfigKey("shortvideo.video.record.entry");
    static final FxConfigKey shortvideoVideoPublishCheck = new FxConfigKey("shortvideo.video.publish.check");
    static final FxConfigKey shortvideoVideoCommentReport = new FxConfigKey("shortvideo.video.comment.report");
    /**
     * The audiencebuying actions split at underscores while camel case inside a piece is kept.
     * Worked example: order_buyPageStatus gives Order and BuyPageStatus, hence
     * mfxAudiencebuyingOrderBuyPageStatus.
     */
    static final FxConfigKey mfxAudiencebuyingOrderBuyPageStatus = new FxConfigKey("api.mfx.audiencebuying.order_buyPageStatus");
    static final FxConfigKey mfxAudiencebuyingOrderBuy = new FxConfigKey("api.mfx.audiencebuying.order_buy");
    static final FxConfigKey mfxAudiencebuyingOrderOrderList = new FxConfigKey("api.mfx.audiencebuying.order_orderList");
    static final FxConfigKey mfxAudiencebuyingOrderOrderStatus = new FxConfigKey("api.mfx.audiencebuying.order_orderStatus");
    static final FxConfigKey mfxAudiencebuyingOrderOrderDetail = new FxConfigKey("api.mfx.audiencebuying.order_orderDetail");
    static final FxConfigKey mfxAudiencebuyingViewerList = new FxConfigKey("api.mfx.audiencebuying.viewer_list");
    static final FxConfigKey mfxAudiencebuyingOrderHistory = new FxConfigKey("api.mfx.audiencebuying.order_history");
    static final FxConfigKey mfxAudiencebuyingOrderStop = new FxConfigKey("api.mfx.audiencebuying.order_stop");
    static final FxConfigKey mfxAudiencebuyingRoomList = new FxConfigKey("api.mfx.audiencebuying.room_list");
    static final FxConfigKey mfxAudiencebuyingRoomEnterRoomNotify = new FxConfigKey("api.mfx.audiencebuying.room_enter_room_notify");
    static final FxConfigKey mfxAudiencebuyingConfigEntranceBuyConfig = new FxConfigKey("api.mfx.audiencebuying.config_entrance_buy_config");
    static final FxConfigKey mfxAudiencebuyingConfigBuyProtocolConfig = new FxConfigKey("api.mfx.audiencebuying.config_buy_protocol_config");
    static final FxConfigKey mfxUserSinger = new FxConfigKey("api.mfx.user.singer");
    static final FxConfigKey showSocketSchedulerAddressV2 = new FxConfigKey("api.show.socket_scheduler_address_v2");
    static final FxConfigKey showMaidActivityPrompt = new FxConfigKey("api.show.maid.activityPrompt");
    static final FxConfigKey showMaidAwardNotify = new FxConfigKey("api.show.maid.awardNotify");
    static final FxConfigKey showMaidViews = new FxConfigKey("api.show.maid.views");
    /**
     * mobile_getredpacket and mobile_markscore return to the audiencebuying path after the show
     * keys. Their last words are lower-case runs, so the fields end in Getredpacket and Markscore.
     */
    static final FxConfigKey mfxAudiencebuyingMobileGetredpacket = new FxConfigKey("api.mfx.audiencebuying.mobile_getredpacket");
    static final FxConfigKey mfxAudiencebuyingMobileMarkscore = new FxConfigKey("api.mfx.audiencebuying.mobile_markscore");
    /**
     * soaaccompanysearch is its own segment here, while a later miclink literal puts the same word
     * ahead of an underscore. The two literals are distinct.
     */
    static final FxConfigKey fxSoaaccompanysearchAccSearchV2 = new FxConfigKey("api.fx.soaaccompanysearch.acc_search_v2");
    static final FxConfigKey fxVodcenterGetsongchooselistv2 = new FxConfigKey("api.fx.vodcenter.getsongchooselistv2");
    /**
     * receiveAwardPrize lies under api.mfanxing.lottery., a path no other key here uses.
     */
    static final FxConfigKey mfanxingLotteryReceiveAwardPrize = new FxConfigKey("api.mfanxing.lottery.receiveAwardPrize");
    /**
     * These mps_buss literals put underscores between every word of the last segment, so
     * get_all_province_city_list gives mpsBussGetAllProvinceCityList.
     */
    static final FxConfigKey mpsBussGetRecommendList = new FxConfigKey("api.mps_buss.get_recommend_list");
    static final FxConfigKey mpsBussMobileLiveStarTypeList = new FxConfigKey("api.mps_buss.mobile_live_star_type_list");
    static final FxConfigKey mpsBussGetHomePageClassify = new FxConfigKey("api.mps_buss.get_home_page_classify");
    static final FxConfigKey mpsBussGetAllProvinceCityList = new FxConfigKey("api.mps_buss.get_all_province_city_list");
    static final FxConfigKey mpsBussGetClassifyList = new FxConfigKey("api.mps_buss.get_classify_list");
    static final FxConfigKey mfanxingPkroomBigboxtimes = new FxConfigKey("api.mfanxing.pkroom.bigboxtimes");
    /**
     * concert_info, notice_list, rank_fans and guest_list sit directly under api.fx. with no
     * service segment, so their field names are short, as in fxConcertInfo.
     */
    static final FxConfigKey fxConcertInfo = new FxConfigKey("api.fx.concert_info");
    static final FxConfigKey fxNoticeList = new FxConfigKey("api.fx.notice_list");
    static final FxConfigKey fxRankFans = new FxConfigKey("api.fx.rank_fans");
    static final FxConfigKey fxGuestList = new FxConfigKey("api.fx.guest_list");
    /**
     * The authen literals split their action across dots (get.authen.finish.cert), while the
     * api.mfx.miclink. keys below use underscores (check_miclink_status). Either separator yields
     * the same camel-cased field shape.
     */
    static final FxConfigKey fxMiclinkGetAuthenFinishCert = new FxConfigKey("api.fx.miclink.get.authen.finish.cert");
    static final FxConfigKey fxMiclinkGetAuthenStatus = new FxConfigKey("api.fx.miclink.get.authen.status");
    static final FxConfigKey fxMiclinkGetAuthenNumber = new FxConfigKey("api.fx.miclink.get.authen.number");
    static final FxConfigKey mfxMiclinkCheckMiclinkStatus = new FxConfigKey("api.mfx.miclink.check_miclink_status");
    static final FxConfigKey mfxMiclinkHeartBeat = new FxConfigKey("api.mfx.miclink.heart_beat");
    static final FxConfigKey mfxMiclinkRequestLinkMic = new FxConfigKey("api.mfx.miclink.request_link_mic");
    /**
     * The last segment splits at four underscores into soaaccompanysearch, search, song, search
     * and v2, which gives this long field name.
     */
    static final FxConfigKey mfxMiclinkSoaaccompanysearchSearchSongSearchV2 = new FxConfigKey("api.mfx.miclink.soaaccompanysearch_search_song_search_v2");
    static final FxConfigKey mfxMiclinkStopMiclink = new FxConfigKey("api.mfx.miclink.stop_miclink");
    static final FxConfigKey fxIndexCollectionRecommendStar = new FxConfigKey("api.fx.index_collection.recommend_star");
    /**
     * This literal has only two dot pieces, api and one underscore-joined run, so its field starts
     * with charging and has no service prefix.
     */
    static final FxConfigKey chargingConsumptionRecordInfo = new FxConfigKey("api.charging_consumption_record_info");
    /**
     * The lower-case api.fx.guard. group is separate from the GuardService literals above.
     * getGuardStarLis keeps its literal's spelling in fxGuardGetGuardStarLis.
     */
    static final FxConfigKey fxGuardGetMyGuardInfo = new FxConfigKey("api.fx.guard.getMyGuardInfo");
    static final FxConfigKey fxGuardStarGuardWeekRank = new FxConfigKey("api.fx.guard.starGuardWeekRank");
    static final FxConfigKey fxGuardGetStarLittleGuardList = new FxConfigKey("api.fx.guard.getStarLittleGuardList");
    static final FxConfigKey fxGuardGetGuardStarLis = new FxConfigKey("api.fx.guard.getGuardStarLis");
    static final FxConfigKey fxGuardGuardExpireWarn = new FxConfigKey("api.fx.guard.guardExpireWarn");
    static final FxConfigKey fxGuardIsLittleGuard = new FxConfigKey("api.fx.guard.isLittleGuard");
    /**
     * starfansLittleGuardGet extends starfansLittleGuard by a trailing Get, so a prefix match on
     * the shorter literal also hits the longer one.
     */
    static final FxConfigKey fxGuardStarfansOfflineNotify = new FxConfigKey("api.fx.guard.starfansOfflineNotify");
    static final FxConfigKey fxGuardStarfansLittleGuard = new FxConfigKey("api.fx.guard.starfansLittleGuard");
    static final FxConfigKey fxGuardStarfansLittleGuardGet = new FxConfigKey("api.fx.guard.starfansLittleGuardGet");
    /**
     * weixinpaym, alipaym and bankpaym are lower-case runs, so their fields raise only the first
     * letter. getmpaylist, further down, uses the same rechargepayservice path.
     */
    static final FxConfigKey fxRechargepayserviceWeixinpaym = new FxConfigKey("api.fx.rechargepayservice.weixinpaym");
    static final FxConfigKey fxRechargepayserviceAlipaym = new FxConfigKey("api.fx.rechargepayservice.alipaym");
    static final FxConfigKey fxRechargepayserviceBankpaym = new FxConfigKey("api.fx.rechargepayservice.bankpaym");
    /**
     * The pkshow literals split actions at underscores inside the last segment:
     * pkcollection_collectionList gives Pkcollection and CollectionList.
     */
    static final FxConfigKey fxPkshowPkstoryInfo = new FxConfigKey("api.fx.pkshow.pkstory_info");
    static final FxConfigKey fxPkshowPkmodeInfo = new FxConfigKey("api.fx.pkshow.pkmode_info");
    static final FxConfigKey fxPkshowPkpunishChoosetopic = new FxConfigKey("api.fx.pkshow.pkpunish_choosetopic");
    static final FxConfigKey fxPkshowPkcollectionCollectionList = new FxConfigKey("api.fx.pkshow.pkcollection_collectionList");
    /**
     * song_like and song_like_click differ by one trailing piece, and concert_starNum keeps its
     * camel case after the underscore split.
     */
    static final FxConfigKey mfxKugouliveConcertStarNum = new FxConfigKey("api.mfx.kugoulive.concert_starNum");
    static final FxConfigKey mfxKugouliveSongList = new FxConfigKey("api.mfx.kugoulive.song_list");
    static final FxConfigKey mfxKugouliveSongLike = new FxConfigKey("api.mfx.kugoulive.song_like");
    static final FxConfigKey mfxKugouliveSongLikeClick = new FxConfigKey("api.mfx.kugoulive.song_like_click");
    static final FxConfigKey mfxKugouliveRoomList = new FxConfigKey("api.mfx.kugoulive.room_list");
    static final FxConfigKey htmlMfxWidgetTalentpk = new FxConfigKey("html.mfx.widget.talentpk");
    static final FxConfigKey mfanxingGuardSetbubble = new FxConfigKey("api.mfanxing.guard_setbubble");
    static final FxConfigKey mfanxingGuardCancelbubble = new FxConfigKey("api.mfanxing.guard_cancelbubble");
    /**
     * GuardService_getBubbleList joins service and action with an underscore, where the
     * GuardService keys above use a dot. The field comes out in the same shape,
     * fxGuardServiceGetBubbleList, hiding that difference.
     */
    static final FxConfigKey fxGuardServiceGetBubbleList = new FxConfigKey("api.fx.GuardService_getBubbleList");
    /**
     * getGuildList under api.fx.home. and guild_detail under html.mfanxing. sit side by side but
     * have different prefixes.
     */
    static final FxConfigKey fxHomeGetGuildList = new FxConfigKey("api.fx.home.getGuildList");
    static final FxConfigKey htmlMfanxingGuildDetail = new FxConfigKey("html.mfanxing.guild_detail");
    static final FxConfigKey fxGetPurchaseStatus = new FxConfigKey("api.fx.get_purchase_status");
    static final FxConfigKey showTeaseanchorConfigs = new FxConfigKey("api.show.teaseanchor_configs");
    static final FxConfigKey fxJsurlVerify = new FxConfigKey("api.fx.jsurl.verify");
    static final FxConfigKey fxJsurlTicketVerify = new FxConfigKey("api.fx.jsurl.ticket_verify");
    /**
     * The lower-case api.fx.sign. keys here and the capitalized api.fx.Sign. keys further down
     * both give fields starting fxSign. Their literals differ in that segment's case, and
     * String.equals is case-sensitive.
     */
    static final FxConfigKey fxSignActIndex = new FxConfigKey("api.fx.sign.act_index");
    static final FxConfigKey fxSignPieceCompose = new FxConfigKey("api.fx.sign.piece_compose");
    static final FxConfigKey fxSignPieceDetail = new FxConfigKey("api.fx.sign.piece_detail");
    static final FxConfigKey fxSignUserIndex = new FxConfigKey("api.fx.sign.user_index");
    static final FxConfigKey fxSignUserReceive = new FxConfigKey("api.fx.sign.user_receive");
    static final FxConfigKey mfxGetUserCoin = new FxConfigKey("api.mfx.get_user_coin");
    /**
     * The focus literals keep camel-case actions such as isFollow, batchIsFollow and optFollow.
     * Each field is mfanxingFocus plus the action with its first letter raised.
     */
    static final FxConfigKey mfanxingFocusIsFollow = new FxConfigKey("api.mfanxing.focus.isFollow");
    static final FxConfigKey mfanxingFocusAnchors = new FxConfigKey("api.mfanxing.focus.anchors");
    static final FxConfigKey mfanxingFocusFollowListForIndex = new FxConfigKey("api.mfanxing.focus.followListForIndex");
    static final FxConfigKey mfanxingFocusBatchIsFollow = new FxConfigKey("api.mfanxing.focus.batchIsFollow");
    static final FxConfigKey mfanxingFocusDoFollow = new FxConfigKey("api.mfanxing.focus.doFollow");
    static final FxConfigKey mfanxingFocusNoticeList = new FxConfigKey("api.mfanxing.focus.noticeList");
    static final FxConfigKey mfanxingFocusIsNotice = new FxConfigKey("api.mfanxing.focus.isNotice");
    static final FxConfigKey mfanxingFocusAllFollowList = new FxConfigKey("api.mfanxing.focus.allFollowList");
    static final FxConfigKey mfanxingFocusNormalFollowList = new FxConfigKey("api.mfanxing.focus.normalFollowList");
    static final FxConfigKey mfanxingFocusStarFollowList = new FxConfigKey("api.mfanxing.focus.starFollowList");
    static final FxConfigKey mfanxingFocusMobileFollowList = new FxConfigKey("api.mfanxing.focus.mobileFollowList");
    static final FxConfigKey mfanxingFocusList = new FxConfigKey("api.mfanxing.focus.list");
    static final FxConfigKey mfanxingFocusOptFollow = new FxConfigKey("api.mfanxing.focus.optFollow");
    static final FxConfigKey mfanxingFocusLiveCount = new FxConfigKey("api.mfanxing.focus.liveCount");
    static final FxConfigKey mfanxingFocusMobileUserFollowList = new FxConfigKey("api.mfanxing.focus.mobileUserFollowList");
    static final FxConfigKey mfanxingFocusRecommend = new FxConfigKey("api.mfanxing.focus.recommend");
    static final FxConfigKey mfanxingFocusDoNotice = new FxConfigKey("api.mfanxing.focus.doNotice");
    /**
     * getFocusOpusList.v1 gives its version its own dot segment. The unversioned getFocusOpusList
     * literal appears a few entries below as a distinct constant.
     */
    static final FxConfigKey mfanxingFocusGetFocusOpusListV1 = new FxConfigKey("api.mfanxing.focus.getFocusOpusList.v1");
    static final FxConfigKey mfanxingFocusDoMixNotice = new FxConfigKey("api.mfanxing.focus.doMixNotice");
    static final FxConfigKey mfanxingFocusFansList = new FxConfigKey("api.mfanxing.focus.fansList");
    static final FxConfigKey mfanxingFocusChangeAssociated = new FxConfigKey("api.mfanxing.focus.changeAssociated");
    static final FxConfigKey mfanxingFocusGetFocusOpusList = new FxConfigKey("api.mfanxing.focus.getFocusOpusList");
    /**
     * The cdn.focus literals repeat several focus actions with an extra cdn segment. Each is a
     * different string from its plain focus counterpart, and the Cdn in the field name tells them
     * apart.
     */
    static final FxConfigKey mfanxingCdnFocusGetSubStarCount = new FxConfigKey("api.mfanxing.cdn.focus.getSubStarCount");
    static final FxConfigKey mfanxingCdnFocusFollowListForIndex = new FxConfigKey("api.mfanxing.cdn.focus.followListForIndex");
    static final FxConfigKey mfanxingCdnFocusMobileFollowList = new FxConfigKey("api.mfanxing.cdn.focus.mobileFollowList");
    static final FxConfigKey mfanxingCdnFocusMobileUserFollowList = new FxConfigKey("api.mfanxing.cdn.focus.mobileUserFollowList");
    static final FxConfigKey mfanxingCdnFocusLiveCount = new FxConfigKey("api.mfanxing.cdn.focus.liveCount");
    static final FxConfigKey mfanxingCdnFocusRecommend = new FxConfigKey("api.mfanxing.cdn.focus.recommend");
    /**
     * cdn.focus.live.recommend adds live as its own dot segment, unlike cdn.focus.recommend just
     * above.
     */
    static final FxConfigKey mfanxingCdnFocusLiveRecommend = new FxConfigKey("api.mfanxing.cdn.focus.live.recommend");
    static final FxConfigKey mfanxingCdnFocusList = new FxConfigKey("api.mfanxing.cdn.focus.list");
    /**
     * pk_room_list and pk_room_enterroom_info split at underscores, while enterroom stays one
     * lower-case run in mfanxingPkRoomEnterroomInfo.
     */
    static final FxConfigKey mfanxingPkRoomList = new FxConfigKey("api.mfanxing.pk_room_list");
    static final FxConfigKey mfanxingPkRoomEnterroomInfo = new FxConfigKey("api.mfanxing.pk_room_enterroom_info");
    static final FxConfigKey mfanxingGetSocketInfo = new FxConfigKey("api.mfanxing.get_socket_info");
    /**
     * The livemall keys use two paths: three sit under api.mfx.livemall., and
     * api.h5.livemall.guardian gives a field starting h5, because only the leading api. is
     * dropped.
     */
    static final FxConfigKey mfxLivemallGuardianlist = new FxConfigKey("api.mfx.livemall.guardianlist");
    static final FxConfigKey h5LivemallGuardian = new FxConfigKey("api.h5.livemall.guardian");
    static final FxConfigKey mfxLivemallFansprizes = new FxConfigKey("api.mfx.livemall.fansprizes");
    static final FxConfigKey mfxLivemallRenewal = new FxConfigKey("api.mfx.livemall.renewal");
    /**
     * has_song_pitch_external and get_song_pitch_external differ only in the first word, so the
     * two fields look alike; choose by the verb.
     */
    static final FxConfigKey fxHasSongPitchExternal = new FxConfigKey("api.fx.has_song_pitch_external");
    static final FxConfigKey fxGetSongPitchExternal = new FxConfigKey("api.fx.get_song_pitch_external");
    static final FxConfigKey fxRechargepayserviceGetmpaylist = new FxConfigKey("api.fx.rechargepayservice.getmpaylist");
    static final FxConfigKey htmlMfanxingLivemalla = new FxConfigKey("html.mfanxing.livemalla");
    static final FxConfigKey mfanxingVipExpireNotify = new FxConfigKey("api.mfanxing.vip_expireNotify");
    /**
     * Sign, Config and SettleMentWay are capitalized inside their literals and appear unchanged
     * after fx in the field names, as in fxSettleMentWayGetBeanAndIncome.
     */
    static final FxConfigKey fxSignGetTempInfo = new FxConfigKey("api.fx.Sign.getTempInfo");
    static final FxConfigKey fxSignProgressForMob = new FxConfigKey("api.fx.Sign.progressForMob");
    static final FxConfigKey fxConfigGetConfigTips = new FxConfigKey("api.fx.Config.getConfigTips");
    /**
     * getSettlements and getSettlementApplys differ by a trailing word. getLiveTimeLogs, further
     * down, uses the same api.fx.star. path.
     */
    static final FxConfigKey fxStarGetSettlements = new FxConfigKey("api.fx.star.getSettlements");
    static final FxConfigKey fxStarGetSettlementApplys = new FxConfigKey("api.fx.star.getSettlementApplys");
    static final FxConfigKey fxSettleMentWayGetBeanAndIncome = new FxConfigKey("api.fx.SettleMentWay.getBeanAndIncome");
    static final FxConfigKey fxSettleMentWaySettlementJudge = new FxConfigKey("api.fx.SettleMentWay.settlementJudge");
    static final FxConfigKey fxSettleMentWayVerifySettlementPass = new FxConfigKey("api.fx.SettleMentWay.verifySettlementPass");
    static final FxConfigKey fxSettleMentWayGet = new FxConfigKey("api.fx.SettleMentWay.get");
    static final FxConfigKey mfanxingMobileLiveGetUserIdentity = new FxConfigKey("api.mfanxing.mobileLive.getUserIdentity");
    static final FxConfigKey htmlMfanxingSignupMsg = new FxConfigKey("html.mfanxing.signup_msg");
    static final FxConfigKey htmlMfanxingSignup = new FxConfigKey("html.mfanxing.signup");
    static final FxConfigKey fxStarGetLiveTimeLogs = new FxConfigKey("api.fx.star.getLiveTimeLogs");
    /**
     * The shortvideo. keys resume here after the api. and html. ones and are not kept next to the
     * earlier shortvideo entries. Search the whole interface before adding a key that may already
     * exist.
     */
    static final FxConfigKey shortvideoTopicSearch = new FxConfigKey("shortvideo.topic.search");
    static final FxConfigKey shortvideoUserHome = new FxConfigKey("shortvideo.user.home");
    static final FxConfigKey shortvideoUserFeedback = new FxConfigKey("shortvideo.user.feedback");
    static final FxConfigKey shortvideoVideoUserReport = new FxConfigKey("shortvideo.video.user.report");
    static final FxConfigKey shortvideoVideoDigest = new FxConfigKey("shortvideo.video.digest");
    static final FxConfigKey shortvideoConfVideoFilters = new FxConfigKey("shortvideo.conf.video.filters");
    static final FxConfigKey shortvideoUserFavoriteShortvideo = new FxConfigKey("shortvideo.user.favorite.shortvideo");
    static final FxConfigKey shortvideoVideoAudioCollection = new FxConfigKey("shortvideo.video.audio.collection");
    static final FxConfigKey shortvideoVideoWithCostar = new FxConfigKey("shortvideo.video.with.costar");
    static final FxConfigKey shortvideoUserRecommend = new FxConfigKey("shortvideo.user.recommend");
    /**
     * The Alt suffix exists only in this field name. Rebuilding a string from the name would add a
     * piece the literal does not have; the literal equals that of shortvideoVideoAudioHot.
     */
    static final FxConfigKey shortvideoVideoAudioHotAlt = new FxConfigKey("shortvideo.video.audio.hot");
    static final FxConfigKey shortvideoUserShortvideo = new FxConfigKey("shortvideo.user.shortvideo");
    static final FxConfigKey shortvideoVideoUserAudio = new FxConfigKey("shortvideo.video.user.audio");
    static final FxConfigKey shortvideoVideoDaily = new FxConfigKey("shortvideo.video.daily");
    static final FxConfigKey shortvideoVideoMusicMv = new FxConfigKey("shortvideo.video.music.mv");
    static final FxConfigKey shortvideoVideoCatalogList = new FxConfigKey("shortvideo.video.catalog.list");
    static final FxConfigKey shortvideoVideoRecommend = new FxConfigKey("shortvideo.video.recommend");
    /**
     * user.shortvideo.comments and user.shortvideo.likes each extend user.shortvideo by one
     * segment.
     */
    static final FxConfigKey shortvideoUserShortvideoComments = new FxConfigKey("shortvideo.user.shortvideo.comments");
    static final FxConfigKey shortvideoUserStatusFans = new FxConfigKey("shortvideo.user.status.fans");
    static final FxConfigKey shortvideoUserStatusFollows = new FxConfigKey("shortvideo.user.status.follows");
    /**
     * msg.costar.list, msg.pull and msg.read share the shortvideo.msg. path; msg.poll.time.length,
     * further down, is another member.
     */
    static final FxConfigKey shortvideoMsgCostarList = new FxConfigKey("shortvideo.msg.costar.list");
    static final FxConfigKey shortvideoUserShortvideoLikes = new FxConfigKey("shortvideo.user.shortvideo.likes");
    static final FxConfigKey shortvideoMsgPull = new FxConfigKey("shortvideo.msg.pull");
    static final FxConfigKey shortvideoMsgRead = new FxConfigKey("shortvideo.msg.read");
    static final FxConfigKey shortvideoVideoGetCostar = new FxConfigKey("shortvideo.video.get.costar");
    static final FxConfigKey shortvideoVideoCatalogs = new FxConfigKey("shortvideo.video.catalogs");
    static final FxConfigKey shortvideoVideoTopicArea = new FxConfigKey("shortvideo.video.topic.area");
    static final FxConfigKey shortvideoConfVersionUpgrade = new FxConfigKey("shortvideo.conf.version.upgrade");
    static final FxConfigKey shortvideoVideoDownload = new FxConfigKey("shortvideo.video.download");
    static final FxConfigKey shortvideoVideoPlayCdn = new FxConfigKey("shortvideo.video.play.cdn");
    static final FxConfigKey shortvideoAudioAllTag = new FxConfigKey("shortvideo.audio.all.tag");
    /**
     * query.music.list sits under shortvideo.query., while audio.query.music.url sits under
     * shortvideo.audio.; they share words but not paths.
     */
    static final FxConfigKey shortvideoQueryMusicList = new FxConfigKey("shortvideo.query.music.list");
    /**
     * shortvideo.college.landmark is a prefix of the four landmark_ literals below it, because the
     * underscore keeps each action in the same segment. A prefix match on it catches all five.
     */
    static final FxConfigKey shortvideoCollegeBrand = new FxConfigKey("shortvideo.college.brand");
    static final FxConfigKey shortvideoCollegeRank = new FxConfigKey("shortvideo.college.rank");
    static final FxConfigKey shortvideoCollegeLandmark = new FxConfigKey("shortvideo.college.landmark");
    static final FxConfigKey shortvideoCollegeLandmarkVideoList = new FxConfigKey("shortvideo.college.landmark_video_list");
    static final FxConfigKey shortvideoCollegeLandmarkUpdate = new FxConfigKey("shortvideo.college.landmark_update");
    static final FxConfigKey shortvideoCollegeLandmarkDetail = new FxConfigKey("shortvideo.college.landmark_detail");
    static final FxConfigKey shortvideoCollegeLandmarkAdd = new FxConfigKey("shortvideo.college.landmark_add");
    static final FxConfigKey shortvideoRecommendUser = new FxConfigKey("shortvideo.recommend.user");
    /**
     * wish.type_v2 extends wish.type, and wish.scrip.simple extends wish.scrip. scrip.pass and
     * scrip.save sit on a separate shortvideo.scrip. path.
     */
    static final FxConfigKey shortvideoWishType = new FxConfigKey("shortvideo.wish.type");
    static final FxConfigKey shortvideoWishTypeV2 = new FxConfigKey("shortvideo.wish.type_v2");
    static final FxConfigKey shortvideoWishScrip = new FxConfigKey("shortvideo.wish.scrip");
    static final FxConfigKey shortvideoWishScripSimple = new FxConfigKey("shortvideo.wish.scrip.simple");
    static final FxConfigKey shortvideoScripPass = new FxConfigKey("shortvideo.scrip.pass");
    static final FxConfigKey shortvideoScripSave = new FxConfigKey("shortvideo.scrip.save");
    static final FxConfigKey shortvideoCollegeStarPlan = new FxConfigKey("shortvideo.college.star.plan");
    static final FxConfigKey shortvideoCollegeStarGetallschool = new FxConfigKey("shortvideo.college.star.getallschool");
    /**
     * shortvideoAudioRecommentList keeps its literal's spelling and does not equal any recommend
     * literal in this list.
     */
    static final FxConfigKey shortvideoAudioRecommentList = new FxConfigKey("shortvideo.audio.recomment.list");
    static final FxConfigKey shortvideoAudioQueryMusicUrl = new FxConfigKey("shortvideo.audio.query.music.url");
    /**
     * audio.like.list extends audio.like by .list, so a prefix match on shortvideo.audio.like
     * catches both.
     */
    static final FxConfigKey shortvideoAudioLike = new FxConfigKey("shortvideo.audio.like");
    static final FxConfigKey shortvideoAudioUnlike = new FxConfigKey("shortvideo.audio.unlike");
    static final FxConfigKey shortvideoAudioLikeList = new FxConfigKey("shortvideo.audio.like.list");
    static final FxConfigKey shortvideoAudioGetLyric = new FxConfigKey("shortvideo.audio.get.lyric");
    static final FxConfigKey shortvideoAudioInfo = new FxConfigKey("shortvideo.audio.info");
    static final FxConfigKey shortvideoVideoLikeMeList = new FxConfigKey("shortvideo.video.like.me.list");
    static final FxConfigKey shortvideoVideoCommentMeList = new FxConfigKey("shortvideo.video.comment.me.list");
    static final FxConfigKey shortvideoSystemMessageList = new FxConfigKey("shortvideo.system.message.list");
    static final FxConfigKey shortvideoMsgPollTimeLength = new FxConfigKey("shortvideo.msg.poll.time.length");
    static final FxConfigKey shortvideoBiSendTimeLength = new FxConfigKey("shortvideo.bi.send.time.length");
    static final FxConfigKey shortvideoAwardAbout = new FxConfigKey("shortvideo.award.about");
    /**
     * The shortvideo.pk. keys are split up: list comes here, and banner, rank.list, opus.list and
     * the rest follow after the transaction and guset entries.
     */
    static final FxConfigKey shortvideoPkList = new FxConfigKey("shortvideo.pk.list");
    /**
     * award_v2 joins its version with an underscore, and with.award puts a dot segment before
     * award, so these three transaction literals are all distinct.
     */
    static final FxConfigKey shortvideoTransactionAward = new FxConfigKey("shortvideo.transaction.award");
    static final FxConfigKey shortvideoTransactionAwardV2 = new FxConfigKey("shortvideo.transaction.award_v2");
    static final FxConfigKey shortvideoTransactionWithAward = new FxConfigKey("shortvideo.transaction.with.award");
    static final FxConfigKey shortvideoGusetList = new FxConfigKey("shortvideo.guset.list");
    static final FxConfigKey shortvideoGusetNewInfo = new FxConfigKey("shortvideo.guset.new.info");
    static final FxConfigKey shortvideoPkBanner = new FxConfigKey("shortvideo.pk.banner");
    static final FxConfigKey shortvideoPkRankList = new FxConfigKey("shortvideo.pk.rank.list");
    static final FxConfigKey shortvideoPkOpusList = new FxConfigKey("shortvideo.pk.opus.list");
    static final FxConfigKey shortvideoPkOpusVote = new FxConfigKey("shortvideo.pk.opus.vote");
    static final FxConfigKey shortvideoPkVideoInfo = new FxConfigKey("shortvideo.pk.video.info");
    static final FxConfigKey shortvideoPkSchoolList = new FxConfigKey("shortvideo.pk.school.list");
    static final FxConfigKey shortvideoPkVideoPublish = new FxConfigKey("shortvideo.pk.video.publish");
    static final FxConfigKey shortvideoPkDetail = new FxConfigKey("shortvideo.pk.detail");
    static final FxConfigKey shortvideoPkApply = new FxConfigKey("shortvideo.pk.apply");
    static final FxConfigKey shortvideoBoysGirlsRankList = new FxConfigKey("shortvideo.boys.girls.rank.list");
    /**
     * The god literals share shortvideo.god.; wish.save sits between them in the list but on the
     * wish path.
     */
    static final FxConfigKey shortvideoGodVideoVote = new FxConfigKey("shortvideo.god.video.vote");
    static final FxConfigKey shortvideoGodVideoSave = new FxConfigKey("shortvideo.god.video.save");
    static final FxConfigKey shortvideoWishSave = new FxConfigKey("shortvideo.wish.save");
    static final FxConfigKey shortvideoGodUserVote = new FxConfigKey("shortvideo.god.user.vote");
    /**
     * activity.spread_school_v2 extends activity.spread_school by _v2.
     */
    static final FxConfigKey shortvideoActivitySpreadSchool = new FxConfigKey("shortvideo.activity.spread_school");
    static final FxConfigKey shortvideoActivitySpreadSchoolV2 = new FxConfigKey("shortvideo.activity.spread_school_v2");
    static final FxConfigKey shortvideoRecommendMomentList = new FxConfigKey("shortvideo.recommend.moment_list");
    static final FxConfigKey shortvideoWishVote = new FxConfigKey("shortvideo.wish.vote");
    static final FxConfigKey shortvideoWishDetail = new FxConfigKey("shortvideo.wish.detail");
    /**
     * All six expression literals share shortvideo.expression.; the three list_ forms split at the
     * underscore in their field names.
     */
    static final FxConfigKey shortvideoExpressionListRecommend = new FxConfigKey("shortvideo.expression.list_recommend");
    static final FxConfigKey shortvideoExpressionListPrivate = new FxConfigKey("shortvideo.expression.list_private");
    static final FxConfigKey shortvideoExpressionListPublic = new FxConfigKey("shortvideo.expression.list_public");
    static final FxConfigKey shortvideoExpressionDetail = new FxConfigKey("shortvideo.expression.detail");
    static final FxConfigKey shortvideoExpressionDelete = new FxConfigKey("shortvideo.expression.delete");
    static final FxConfigKey shortvideoExpressionPublish = new FxConfigKey("shortvideo.expression.publish");
    static final FxConfigKey shortvideoAccountBalance = new FxConfigKey("shortvideo.account.balance");
    static final FxConfigKey shortvideoReportActivityForward = new FxConfigKey("shortvideo.report.activity_forward");
    static final FxConfigKey shortvideoLabelList = new FxConfigKey("shortvideo.label.list");
    static final FxConfigKey shortvideoLabelAdd = new FxConfigKey("shortvideo.label.add");
    static final FxConfigKey shortvideoLabelRecUser = new FxConfigKey("shortvideo.label.rec.user");
    /**
     * media_view_history holds underscores inside one segment, which gives MediaViewHistoryAdd;
     * invited_code and sign_info below have the same shape.
     */
    static final FxConfigKey shortvideoMediaViewHistoryAdd = new FxConfigKey("shortvideo.media_view_history.add");
    static final FxConfigKey shortvideoSearchUser = new FxConfigKey("shortvideo.search.user");
    static final FxConfigKey shortvideoInvitedCodeReport = new FxConfigKey("shortvideo.invited_code.report");
    static final FxConfigKey shortvideoInvitedCodeGet = new FxConfigKey("shortvideo.invited_code.get");
    static final FxConfigKey shortvideoSignInfoGet = new FxConfigKey("shortvideo.sign_info.get");
    /**
     * collection_video is one segment because of the underscore, so this literal is not under
     * shortvideo.collection. like collection.videolist and collection.audioinfo earlier.
     */
    static final FxConfigKey shortvideoCollectionVideoAdd = new FxConfigKey("shortvideo.collection_video.add");
    /**
     * list, join, join_list and search share shortvideo.activity.daily.; daily.detail below sits
     * on shortvideo.daily., one segment shorter.
     */
    static final FxConfigKey shortvideoActivityDailyList = new FxConfigKey("shortvideo.activity.daily.list");
    static final FxConfigKey shortvideoActivityDailyJoin = new FxConfigKey("shortvideo.activity.daily.join");
    static final FxConfigKey shortvideoActivityDailyJoinList = new FxConfigKey("shortvideo.activity.daily.join_list");
    static final FxConfigKey shortvideoActivityDailySearch = new FxConfigKey("shortvideo.activity.daily.search");
    static final FxConfigKey shortvideoDailyDetail = new FxConfigKey("shortvideo.daily.detail");
    /**
     * music_league_v3 puts its version inside the segment before the action, so the fields read
     * shortvideoMusicLeagueV3 plus the action, with user_register split into User and Register.
     */
    static final FxConfigKey shortvideoMusicLeagueV3Add = new FxConfigKey("shortvideo.music_league_v3.add");
    static final FxConfigKey shortvideoMusicLeagueV3Info = new FxConfigKey("shortvideo.music_league_v3.info");
    static final FxConfigKey shortvideoMusicLeagueV3Vote = new FxConfigKey("shortvideo.music_league_v3.vote");
    static final FxConfigKey shortvideoMusicLeagueV3UserRegister = new FxConfigKey("shortvideo.music_league_v3.user_register");
}
