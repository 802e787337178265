/*
 * A scene2d stage that owns one instance of each gift effect actor or anim type, all built in the
 * constructor against this stage. addAnim dispatches each gift request to one of them by AnimType.
 * A change to a different gift id releases the shared texture cache before the new effect is
 * configured, and null requests or AnimType.NULL empty the stage. The constructor also assigns a
 * static cached thread pool, which dispose shuts down. Back key presses reach keyDown and are
 * handed to the subclass's keyBack.
 */
package com.zaltatro.dormemex.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.zaltatro.dormemex.core.actor.AvatarDanceAnimType;
import com.zaltatro.dormemex.core.actor.CarAnimType;
import com.zaltatro.dormemex.core.actor.DanceActor;
import com.zaltatro.dormemex.core.actor.DigitalAlbumAnimType;
import com.zaltatro.dormemex.core.actor.FireworkSeasonActor;
import com.zaltatro.dormemex.core.actor.FlowerRainActor;
import com.zaltatro.dormemex.core.actor.LabelAnimType;
import com.zaltatro.dormemex.core.actor.LightBurstType;
import com.zaltatro.dormemex.core.actor.LoveRocketActor;
import com.zaltatro.dormemex.core.actor.LoveTravelAnimType;
import com.zaltatro.dormemex.core.actor.LuxuriousAnimType;
import com.zaltatro.dormemex.core.actor.PkResultAnimType;
import com.zaltatro.dormemex.core.actor.PlaneAnimType;
import com.zaltatro.dormemex.core.actor.ScreenBombActor;
import com.zaltatro.dormemex.core.actor.ShipAnimType;
import com.zaltatro.dormemex.core.actor.UpgradeBigAnimType;
import com.zaltatro.dormemex.core.actor.UpgradeSmallAnimType;
import com.zaltatro.dormemex.entity.ReqGift;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
	会有当前最热门或者最迫切需要的特效播放。这个过程中activity可能会销毁或者换至后台
	所以播放会有礼物id的记录
 */
public abstract class LibGDXStage extends Stage {

	/**
	 * Id of the gift last passed to addAnim; because it starts at 0, a first request with giftId 0
	 * does not release the texture cache.
	 */
	private long lastGiftId=0;
	/**
	 * Static and shared: each new stage assigns a fresh pool here, and dispose of any stage shuts
	 * down and nulls whatever pool is current, so users of this field need a null check.
	 */
	public static ExecutorService sExecutorService;
	private LoveRocketActor loveRocketActor;
	private FireworkSeasonActor fireworkSeasonActor;
	private FlowerRainActor flowerRainActor;
	private DanceActor danceActor;
	private ScreenBombActor screenBombActor;
	private CarAnimType carAnimType;
	private ShipAnimType shipAnimType;
	private PlaneAnimType planeAnimType;
	private LoveTravelAnimType loveTravelAnimType;
	private LuxuriousAnimType luxuriousAnimType;
	private LightBurstType lightBurstType;
	private DigitalAlbumAnimType digitalAlbumAnimType;
	private PkResultAnimType pkResultAnimType;
	private AvatarDanceAnimType avatarDanceAnimType;
	private LabelAnimType labelAnimType;
	private UpgradeBigAnimType upgradeBigAnimType;
	private UpgradeSmallAnimType upgradeSmallAnimType;

	public LibGDXStage() {
		sExecutorService = Executors.newCachedThreadPool();
		// Runs in the constructor, so every effect object exists before the first addAnim call.
		init();
	}

	private void init() {
		//余爱飞船
		loveRocketActor = new LoveRocketActor(this);
		//七夕烟花
		fireworkSeasonActor = new FireworkSeasonActor(this);
		//花雨
		flowerRainActor = new FlowerRainActor(this);
		//鸭绅士
		danceActor = new DanceActor(this);
		//屏幕炸弹
		screenBombActor = new ScreenBombActor(this);

		/**
		 * 载具
		 */
		//概念车
		carAnimType = new CarAnimType(this);
		//卡通船
		shipAnimType = new ShipAnimType(this);
		//飞机
		planeAnimType = new PlaneAnimType(this);
		// 情人旅程
		loveTravelAnimType = new LoveTravelAnimType(this);
		// 大飞机
		luxuriousAnimType = new LuxuriousAnimType(this);
		//定风波大招
		lightBurstType = new LightBurstType(this);
		// 数字专辑
		digitalAlbumAnimType = new DigitalAlbumAnimType(this);
		// PK结果领奖特效
		pkResultAnimType = new PkResultAnimType(this);
		// 大头动态 [头像在特殊动效头像接口中面板管理已经控制好了，SDK层只需管好动效]
		avatarDanceAnimType = new AvatarDanceAnimType(this);
		// 神话礼物塔，神话礼物触发的
		labelAnimType = new LabelAnimType(this);
		//礼物亲密值升级，大动画
		upgradeBigAnimType = new UpgradeBigAnimType(this);
		//礼物亲密值升级，小动画
		upgradeSmallAnimType = new UpgradeSmallAnimType(this);
	}


	public abstract void keyBack();


	@Override
	public void dispose() {
		// Stage disposal comes first, then shutdownNow interrupts any tasks still running, then
		// the effect objects are removed.
		super.dispose();

		if (sExecutorService != null) {

			sExecutorService.shutdownNow();

			sExecutorService = null;

		}
		if (loveRocketActor != null) {
			loveRocketActor.remove();
        }
		if (fireworkSeasonActor != null) {
			fireworkSeasonActor.remove();
		}
		if (flowerRainActor != null) {
			flowerRainActor.remove();
		}
		if (danceActor != null) {
			danceActor.remove();
		}
		if (screenBombActor != null) {
			screenBombActor.remove();
		}
		if (carAnimType != null) {
			carAnimType.remove();
		}
		if (shipAnimType != null) {
			shipAnimType.remove();
		}
		if (planeAnimType != null) {
			planeAnimType.remove();
		}
		if (loveTravelAnimType != null) {
			loveTravelAnimType.remove();
		}
		if (luxuriousAnimType != null) {
			luxuriousAnimType.remove();
		}
		if (lightBurstType != null) {
			lightBurstType.remove();
		}
		if (digitalAlbumAnimType != null) {
			digitalAlbumAnimType.remove();
		}
		if (avatarDanceAnimType != null) {
			avatarDanceAnimType.remove();
		}
		if (labelAnimType != null) {
			labelAnimType.remove();
		}
		if (upgradeBigAnimType != null) {
			upgradeBigAnimType.remove();
		}
		if (upgradeSmallAnimType != null) {
			upgradeSmallAnimType.remove();
		}
	}

	@Override
	public boolean keyDown(int keyCode) {
		// 4 = 返回键
		if (keyCode == 4) {
			// Returning true marks the event handled; other keys return false without calling
			// Stage's own keyDown, so they never reach focused actors.
			keyBack();
			return true;
		}
		return false;
	}

	/**
	 * 根据礼物类型添加不同特效，自己的特效优先
	 * 第一需要处理本地特效
	 * 第二需要处理远端配置特效
	 * 在礼物配置界面需要添加相应的礼物配置接口
	 * 
	 * @param type
	 */
	public void addAnim(ReqGift reqGift,AnimType type) {
		// Any exception during dispatch is printed and swallowed, leaving the caller running and
		// the stage in whatever state it had reached.
		try {

			if (reqGift==null) {
				// A null request empties the stage of all actors and leaves lastGiftId unchanged.
				clear();
			} else {

				// For example ids 5, 5, 7 release the cache once, on 7, before the new effect
				// loads its textures.
				if (lastGiftId != reqGift.giftId) {
						GdxTextrueCache.getInstance().releaseCache();
						lastGiftId = reqGift.giftId;
				}
				// LOVEROCKET, FIREWORKSEASON, DANCE and SCREENBOMB configure without the request,
				// and the other handled types get reqGift; a type with no branch leaves the stage
				// unchanged.
				if (type == AnimType.LOVEROCKET){
					if (loveRocketActor != null) {
						loveRocketActor.setConfig();
					}
				}else if (type == AnimType.GENERICANIM){
					//礼物播放需要配置不同，因为会做类型分发，所以每次都接收一份礼物id，灵活去配置
					if (luxuriousAnimType != null) {
						luxuriousAnimType.setConfig(reqGift);
					}
				}else if (type == AnimType.FIREWORKSEASON){
					if (fireworkSeasonActor != null) {
						fireworkSeasonActor.setConfig();
					}
				}else if (type == AnimType.FLOWERSRAIN) {
					if (flowerRainActor != null) {
						flowerRainActor.setConfig(reqGift);
					}
				}else if (type == AnimType.DANCE){
					if (danceActor != null) {
						danceActor.setConfig();
					}
				} else if (type == AnimType.SCREENBOMB) {
					if (screenBombActor != null) {
						screenBombActor.setConfig();
					}
				} else if (type == AnimType.CAR) {
					//礼物播放需要配置不同，因为会做类型分发，所以每次都接收一份礼物id，灵活去配置
					if (carAnimType != null) {
						carAnimType.setConfig(reqGift);
					}
				} else if (type == AnimType.SHIP) {
					//礼物播放需要配置不同，因为会做类型分发，所以每次都接收一份礼物id，灵活去配置
					if (shipAnimType != null) {
						shipAnimType.setConfig(reqGift);
					}
				} else if (type == AnimType.PLANE) {
					//礼物播放需要配置不同，因为会做类型分发，所以每次都接收一份礼物id，灵活去配置
					if (planeAnimType != null) {
						planeAnimType.setConfig(reqGift);
                    }
                } else if (type == AnimType.LOVE_TRAVEL) {
					//礼物播放需要配置不同，因为会做类型分发，所以每次都接收一份礼物id，灵活去配置
					if (loveTravelAnimType != null) {
						loveTravelAnimType.setConfig(reqGift);
					}
				} else if (type == AnimType.DIGITAL_ALBUM) {
					//礼物播放需要配置不同，因为会做类型分发，所以每次都接收一份礼物id，灵活去配置
					if (digitalAlbumAnimType != null) {
						digitalAlbumAnimType.setConfig(reqGift);
					}
				} else if (type == AnimType.PKRESULT) {
					//每次pk结果领奖去要清掉上一条动画数据，自身不需要队列缓存
					clear();
					// Clearing happens before setConfig so the PK effect starts on an empty stage;
					// the other branches do not clear here.
					if (pkResultAnimType != null) {
						pkResultAnimType.setConfig(reqGift);
					}
				} else if (type == AnimType.LIGHTBURST) {
					if (lightBurstType != null) {
						lightBurstType.setConfig(reqGift);
					}
				} else if (type == AnimType.AVATAR_DANCE) {
					if (avatarDanceAnimType != null) {
						avatarDanceAnimType.setConfig(reqGift);
					}
				} else if (type == AnimType.LABEL) {
					if (labelAnimType != null) {
						labelAnimType.setConfig(reqGift);
					}
				} else if (type == AnimType.UPGRADE_BIG) {
					if (upgradeBigAnimType != null) {
						upgradeBigAnimType.setConfig(reqGift);
					}
				} else if (type == AnimType.UPGRADE_SMALL) {
					if (upgradeSmallAnimType != null) {
						upgradeSmallAnimType.setConfig(reqGift);
					}
				} else if (type == AnimType.NULL) {
					// Acts like a null request, except that a new gift id has already been
					// recorded and the cache released above.
					clear();
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
