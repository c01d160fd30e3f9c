/*
 * Runs a fixed-rate game loop on its own thread. Each frame calls the update method for the
 * current screenId, repaints, and then turns that frame's key events into bitmasks. Screens change
 * through changeScreen, pushScreenFull and popScreen, which call enterScreen once for the screen
 * being left and once for the one entered, so each screen loads or frees its own sprites, images
 * and texts there. Nearly all state is static and shared by the per-screen paint and update pairs,
 * the shop, the reward flow and the purchase flow. Screen 0 must be entered first, because it
 * allocates the screen stack, the key queue and the layout arrays that the rest use. Level flags,
 * settings and purchase progress persist through saveGame and loadSaveGame, and a second record
 * marks that a story game was started.
 */
package com;

import com.nokia.mid.ui.FullCanvas;

import d2.Scene;
import d2.SubSprite;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import script.Tutorial;
import util.MoreGames;
import util.SaveStore;
import util.ScreenMetrics;
import util.ValueTable;
import util.getPoint;

/**
 * Extends the full-screen canvas so that paint covers the whole display; all layout math below
 * assumes a 240 by 320 area. The class is also the Runnable that the constructor hands to the loop
 * thread.
 */
public final class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * run sleeps for whatever part of these 75 ms the update and the paint did not use, which caps
     * the loop at about 13 frames per second (1000 / 75).
     */
    private static long frameDelay = 75; // 帧间隔(毫秒)
    /**
     * Set at the start of each unpaused frame. Together with frameEndTime it decides how long run
     * sleeps and feeds the frame-time average.
     */
    public static long frameStartTime;
    public static long frameEndTime;
    /**
     * Counts every loop pass, paused or not. Screens take it modulo small numbers for blinking and
     * bobbing; for example, frameCounter % 6 >= 3 shifts an arrow by one pixel for three frames
     * out of six.
     */
    public static int  frameCounter;
    /**
     * hideNotify sets this and showNotify clears it. While it is set, run skips update and paint
     * but still counts frames.
     */
    public static boolean paused = false;  // 游戏暂停或停止
    /**
     * Length of the last full loop pass, sleep included, so it stays near 75 ms unless a frame
     * overruns.
     */
    public static long frameDuration;
    /**
     * Mean over up to ten samples, shown by the fps overlay. After the tenth sample the sum and
     * count reset, so samples of 80 and 76 ms give 78, and the eleventh sample starts a fresh
     * mean.
     */
    public static long avgFrameTime;
    public static long frameTimeSum    = 0;
    public static long frameTimeSamples = 0;
    
    /**
     * One keyToMask bit for each key now down. keyPressed sets its bit at once, but a release only
     * clears the bit at the end of updateKeys, so a press and release inside one frame still count
     * as one press.
     */
    public static int heldKeys   = 0;  // 长按
    /**
     * Bits that went down since the previous updateKeys. They are valid for exactly one frame and
     * then recomputed.
     */
    public static int pressedKeys = 0;  // 单次按
    /**
     * heldKeys as it was at the previous updateKeys, compared against the current value to find
     * new presses.
     */
    public static int prevKeys   = 0;  //上次按键
    /**
     * Frames in a row with any key held, not counted per key. It resets only when no key at all is
     * down, and isKeyHeldAfter uses it for key repeat.
     */
    public static int heldTicks  = 0;
    
    /**
     * keyReleased appends each release code to keyQueue, and updateKeys drains the queue and
     * resets this count once per frame. The codes are stored as bytes, which holds every code
     * keyToMask maps; the largest is 57.
     */
    public static int keyEventCount = 0;
    public static byte[] keyQueue;
    
    
    /**
     * -1 until startScreens runs, which makes paint draw only the loading text. After that it is
     * the id that the update and paint switches dispatch on.
     */
    public static int screenId    = -1;
    /**
     * Ids of the screens under the current one. pushScreenFull adds to it and popScreen takes from
     * it; it is ten entries deep and every changeScreen empties it.
     */
    public static int[] screenStack;
    public static int stackDepth;
    /**
     * Sub-step of the reward screen: 0 shows the results, 1 waits for the score upload, 2 shows
     * its message, and 3 asks before going to screen 11. Screen 11 also resets it to 0 on a full
     * entry.
     */
    public static int subState   = 0;
    
    /**
     * run loops while this is true. Setting it false from any screen ends the loop after the
     * current pass, and run then shuts the helpers down and exits the MIDlet.
     */
    public static boolean running;
    /**
     * True once a story game has been started, either through saveNewGame or because the newGame
     * record exists. The main menu then shows the overwrite warning (screen 5) before starting a
     * new story game.
     */
    public static boolean storyStarted;
    /**
     * Main menu quit prompt. The first confirm on the last entry sets it, a second confirm leaves
     * for screen 20, and back clears it.
     */
    public static boolean awaitingConfirm;
    public static boolean showFps;
    public static boolean showDebugPanel;
    /**
     * Text of the last exception caught in run (prefix 0 for update, 1 for repaint) or in paint
     * (prefix 2). Once set, it is drawn in red on every later frame, and nothing in this class
     * clears it.
     */
    public static String errorText;
    
    /**
     * Shared sprite sheet loaded on screen 2, from which the sprites below are cut. Screen 6
     * releases it when left fully, and screen 20 releases it when entered.
     */
    public static Scene spriteSheet = null;
    /**
     * menuSprite draws the title, the main menu and the pause menu. overlaySprite draws the panels
     * behind help, settings, level select, dialogs, rewards and purchases.
     */
    public static SubSprite menuSprite;
    public static SubSprite overlaySprite;
   
    /**
     * Eight rectangle lists with four ints each (x, y, width, height), filled from sprite actions
     * by readRects. Most screens rewrite slot 0 on entry, and the shop fills all eight in
     * refreshShopItems.
     */
    public static int[][] layoutRects;
    /**
     * Left edge of the 172-pixel loading bar image. It starts at -172, so the bar slides in from
     * the left.
     */
    public static int loadingBarX;
    /**
     * Pixels the bar moves each frame: 4 while loading, and 6 once the background load has
     * finished.
     */
    public static int loadingBarSpeed;
    /**
     * Screen that the loading screen switches to. The caller sets it just before switchScreen(4).
     */
    public static int nextScreenId;
    /**
     * Written by the loader thread and read by updateLoading on the loop thread. It becomes true
     * only after the target screen's enterScreen has returned.
     */
    public static boolean nextScreenLoaded;
    /**
     * Chooses the loading flow. When true, the load starts at bar x -100 and the bar ends as soon
     * as loading is done. When false, the load starts at -40 and the bar must also reach 240.
     */
    public static boolean introSkippable;
    public static Image introImage;
    /**
     * Strings that loadData reads first from data.dat and then hands to getPoint.setTexts.
     */
    public static String[] dataTexts;
    
    
    /**
     * Position and size from the first rectangle of the title sprite. paintMenu reveals a strip of
     * image 10 at row doorsY that is at most doorsWidth wide and doorsHeight high.
     */
    public static int doorsY;
    public static int doorsWidth;
    public static int doorsHeight;
    /**
     * Half the width of the revealed strip. It grows from 0 to doorsWidth / 2 by slideVelocity per
     * frame.
     */
    public static int slideOffset;
    public static int slideVelocity;
    /**
     * 0 while the music yes/no question is shown on the title. Any higher value shows the blinking
     * press-key image instead.
     */
    public static int introStep;
    
    /**
     * Main menu entry from 0 to 6, wrapping at both ends.
     */
    public static int menuCursor;
    /**
     * Set when the slide finishes. Confirm keys on the main menu do nothing before that.
     */
    public static boolean menuActive;
    /**
     * Animation step of menu action 1. It is kept here because paintMenu switches the sprite
     * between action 1 and the highlight action every frame, which would otherwise restart the
     * animation.
     */
    public static int introSavedFrame;
    /**
     * Sprite action for the highlighted main menu entry, set by updateMenuHighlight.
     */
    public static int menuHighlight;
    /**
     * Set to 0 when the purchase dialog opens. For dialog kind 1, updatePurchase counts send steps
     * only when this is 1.
     */
    public static int rewardIndex;
    /**
     * Pause menu entry from 0 to 4; the sprite action shown is 6 plus this value.
     */
    public static int pauseCursor;
    /**
     * True while the pause menu asks whether to return to the main menu.
     */
    public static boolean confirmOpen;
    /**
     * Challenge from 0 to 5 on the level select screen. It indexes challengeHints, unlockedLevels
     * and the panel sprite action.
     */
    public static int challengeCursor;
    
    
    /**
     * Time text copied from GameWorld and shown after the time reward label. battleTextX centers
     * that line, and the score line below reuses the same x.
     */
    public static String battleText;
    public static int battleScore;
    public static int battleTextX;
    public static int battleTextY;
    /**
     * True when the challenge ended without the player being hit and with a bonus count above
     * zero. It adds the item lines and selects the higher score formula.
     */
    public static boolean showBonus;
    /**
     * Set after a successful score upload. paintReward then shows the uploaded notice in place of
     * the reward lines.
     */
    public static boolean scoreUploaded;
    /**
     * When true, back on the more-games screen ends the application instead of returning to the
     * main menu.
     */
    public static boolean tutorialActive;
    
    /**
     * Settings row: 0 is the volume, 1 the automatic HP bottle, and 2 the automatic MP bottle.
     */
    public static int settingsCursor;
    /**
     * Both flags default to true on screen 0 and are saved together with the level flags.
     */
    public static boolean autoHpEnabled; 
    public static boolean autoMpEnabled;
    /**
     * Red, green and blue for the thanks text, kept equal so the text fades through grays.
     * statsPhase 0 fades in and statsPhase 1 fades out.
     */
    public static int[] statsArr;
    public static int statsPhase;
    
    /**
     * Prompts for the title music question, the main menu quit question and the pause menu's
     * return-to-menu question.
     */
    public static String promptMusic = "是否打开音乐";
    public static String promptQuit  = "是否退出游戏？";
    public static String promptMenu  = "确定返回主菜单？";
    public static String yesLabel   = "是";
    public static String noLabel    = "否";
    public static String levelSuffix = "级";
    public static String attackTag   = ":攻";
    public static String defenseTag  = ":防";
    public static String burstTag    = ":暴击";
    public static String strengthTag = ":体力 + ";
    public static String twoYuanLabel = "2元";
    public static String levelTag   = "等级:";
    public static String attackStat = "攻击:";
    public static String defenseStat = "防御:";
    public static String hpStat     = "体力:";
    public static String spStat     = "法力:";
    public static String attackPowerStat = "攻击力:";
    public static String defensePowerStat = "防御力:";
    public static String equippedLabel  = "已装备";
    public static String unequippedLabel = "未装备";
    public static String critRateLabel  = "暴击率:";
    public static String costLabel      = "需要金钱:";
    public static String usedLabel      = "已使用";
    public static String smallBloodBottle = "小血瓶";
    public static String smallMagicBottle = "小法力瓶";
    public static String bigBloodBottle   = "大血瓶";
    public static String bigMagicBottle   = "大法力瓶";
    public static String hpRecoverLabel = "回复体力:";
    public static String mpRecoverLabel = "回复法力:";
    public static String cannotUseText     = "不能使用!";
    public static String buySuccessText     = "购买成功!";
    public static String notEnoughMoneyText  = "你的金钱不够！";
    public static String notEnoughPurpleJadeText = "你的紫玉不够！";
    public static String notEnoughSwordJadeText  = "你的剑玉不够！";
    public static String notEnoughArmorJadeText  = "你的甲玉不够！";
    public static String alreadyTopGearText    = "已是顶级装备!";
    public static String confirmBuyText     = "确定要购买吗？";
    public static String forgeWeaponNeedText = "锻造武器的必需品";
    public static String forgeArmorNeedText  = "锻造防具的必需品";
    public static String forgeAbilityText   = "能够强化武器和防具";
    public static String unlockKeyText      = "开启暗门的钥匙";
    public static String redBarrierText     = "破解红色结界的道具";
    public static String blueBarrierText    = "破解蓝色结界的道具";
    public static String windCrystalText    = "风之结晶，可使用二段跳";
    public static String iceCrystalText     = "冰之结晶，可击破碎石柱";
    public static String earthCrystalText   = "地之结晶，可使用滑铲";
    public static String fireCrystalText    = "火之结晶，可破坏敌人的防御";
    public static String leftKeyLabel      = "左";
    public static String rightKeyLabel     = "右";
    public static String loadingText        = "装载中";
    public static String thanksText         = "谢谢赏玩";
    public static String pausedText         = "游戏暂停";
    public static String newGameWarnText  = "开始新游戏将删除【故事模式】和【生存模式】的记录，是否继续？";
    public static String pressRightSoftText = "请按右软键继续";
    
    
    public static String overwriteSaveText = "是否覆盖保存游戏？";
    public static String key0Label  = "按0键";
    /**
     * Java runs static initializers in source order, so every string joined here must come below
     * its parts. If a part were moved below, it would still be null and would be appended as
     * "null".
     */
    public static String needTeleportText  = new StringBuffer().append("需要传送请").append(key0Label).toString();
    public static String enterRiftText    = new StringBuffer().append(key0Label).append("进入异世界").toString();
    public static String enableKeyText     = new StringBuffer().append(key0Label).append("开启").toString();
    public static String needSaveText      = new StringBuffer().append("需要保存请").append(key0Label).toString();
    public static String saveDoneText      = "游戏保存完毕";
    public static String noKeyText          = "未获得钥匙";
    public static String autoUseLabel      = "自动使用";
    public static String buyInShopText      = "可至商店购买";
    public static String autoBigBloodText   = new StringBuffer().append(autoUseLabel).append(bigBloodBottle).toString();
    public static String autoSmallBloodText = new StringBuffer().append(autoUseLabel).append(smallBloodBottle).toString();
    public static String autoBigMagicText  = new StringBuffer().append(autoUseLabel).append(bigMagicBottle).toString();
    public static String autoSmallMagicText = new StringBuffer().append(autoUseLabel).append(smallMagicBottle).toString();
    public static String bloodShortText = new StringBuffer().append("血瓶不足，").append(buyInShopText).toString();
    public static String magicShortText = new StringBuffer().append("法力不足，").append(buyInShopText).toString();
    public static String magicShortLabel    = "法力不足";
    public static String moneyLabel       = "金钱:";
    public static String expLabel     = "经验:";
    public static String timeRewardLabel  = "时间奖励：";
    public static String battleScoreLabel  = "挑战得分：";
    public static String survivalModeText = "生存模式";
    public static String enabledText   = "已开启";
    public static String levelLockedText  = "关卡尚未解锁";
    public static String needStoryModeText = "需进行剧情模式开启";
    public static String needPrevBattleText = "需完成上一挑战开启";
    public static String survivalOnText = "【生存模式】已开启";
    public static String menuAccessText = "可由主菜单进入";
    public static String morePlayText = "更多玩法及乐趣";
    public static String gotRewardText = "您已获得以下奖励";
    public static String scoreUploadedText = "【积分已成功上传】";
    /**
     * Index 0 is empty because paintSurvival reads entry challengeIndex + 1.
     */
    public static String[] characterNames = {"", "【邪天使】", "【远古巨蟹】", "【阴阳假面】", "【威廉姆】", "【秦始皇】"};   
    public static String doneWord = "已";
    public static String upgradeWord = "提升";
    public static String reachLimitText = "到达上限";
    public static String add100Text = "增加100";
    public static String hpLimitText = "体力上限";
    public static String mpLimitText  = "法力上限";
    public static String exchangeText = "兑换金钱，挥金如土";
    public static String getUltimateText = "获得终极武器和防具";
    public static String killLevelLabel  = "必杀等级";   
    public static String charLevelLabel   = "人物等级";
    public static String upgrade5Text   = new StringBuffer().append(upgradeWord).append(charLevelLabel).append("5级").toString();
    public static String upgrade1Text   = new StringBuffer().append(upgradeWord).append(killLevelLabel).append("1级").toString();
    public static String charUpgradeText   = new StringBuffer().append(charLevelLabel).append(doneWord).append(upgradeWord).toString();
    public static String killUpgradeText   = new StringBuffer().append(killLevelLabel).append(doneWord).append(upgradeWord).toString();
    public static String charLimitText   = new StringBuffer().append(charLevelLabel).append(doneWord).append(reachLimitText).toString();
    public static String killLimitText   = new StringBuffer().append(killLevelLabel).append(doneWord).append(reachLimitText).toString();
    public static String equipUpgradeOkText  = "武器和防具升级成功";
    public static String onText = "开启";
    public static String offText = "关闭";
    public static String bloodBottleText = new StringBuffer().append(autoUseLabel).append("血瓶：").toString();
    public static String magicBottleText  = new StringBuffer().append(autoUseLabel).append("魔瓶：").toString();                                                     
    /**
     * One row of three hint lines per challenge, six rows in all. Screen 13 wraps the row to the
     * panel width whenever challengeCursor changes.
     */
    public static String[][] challengeHints = {
                                {"建议：8级+青铜剑", "奖励：50金+200经验", "剑甲紫玉各*1"},
                                {"建议：15级+狱火剑", "奖励：100金+400经验", "剑甲紫玉各*3"},
                                {"建议：25级+碧血剑", "奖励：200金+600经验", "剑甲紫玉各*5"},
                                {"建议：30级+七星剑", "奖励：300金+900经验", "剑5甲5大血2大蓝2"},
                                {"建议：35级+倚天剑", "奖励：500金+1200经验", "剑5甲5大血5大蓝5"},
                                {"建议：35级+轩辕剑", "奖励：900金+1800经验", "大血10大蓝10"}};
    /**
     * Help screen text, one entry per paragraph. Screen 2 wraps it into storyLines and then drops
     * this array; in the shown code, only startScreens enters screen 2.
     */
    public static String[] storyTexts = {"寻秦2-凋落的皇陵", "故事背景：", "神秘的秦皇陵中隐藏着2千年前一统华夏的巨大力量。上一次的骚动让这力量觉醒了。无数贪婪的眼睛盯上了这力量，到底谁将最终得到它呢？", "", "游戏规则：", "在每一关中玩家将操控主角在各张地图中探险，击败敌人获得新的能力。最终揭开整个秦陵的秘密。", "", "游戏操作：", "2或方向键上：跳跃", 
                        "4或方向键左：向左移动","6或方向键右：向右移动", 
                        "8或方向键下：下蹲","1或3：斜跳", "7或9：下铲(技能习得之后)",
                        "*：发动必杀技(技能习得之后)", "#：显示小地图", "", "菜单中左软键: 确认", "菜单中右软键: 返回", "游戏中左软键: 菜单", 
                        "游戏中右软键: 装备页面", "", "生存模式规则：", "胜利条件：", "限定时间内完成过关", "失败条件：", "时间耗尽或主角死亡", "", "生存模式中获得的道具金钱、等级提升都将保留到故事模式中，同样道具金钱的消耗也将被保留到故事模式中。", "",
                        "内容提供：", "示例软件有限公司", "版本：1.0.0", "示例无线代理发行", "客服电话：", "4000000000", "客服email：","support@","mail.example"};
    /**
     * Dialog titles, picked by dialogKind in paintPurchase.
     */
    public static String[] menuTitles = {"关卡激活", "兑换金钱", "王者君临"};
    public static String sendSmsText   = "按左软键发送短信";
    public static String[] smsFailTexts = {"短信发送失败", "按左软键重新发送"};
    /**
     * Entry 0 is shown while a message is sending. Entries 1, 3 and 2 are joined with the step
     * numbers into the progress line. Entry 4 replaces the send prompt when some steps were
     * already sent.
     */
    public static String[] smsProgressTexts = {"短信发送中……", "第", "共", "条", "已发送1条，还需发送1条"};
    public static String[] smsErrorTexts = {"短信指令获取错误", "请登录手机腾讯网3g.qq.com重新下载安装游戏"};
    public static String unlockOfferText  = "您想继续探险神秘的秦皇陵吗？立即关卡激活，开通所有关卡。购买成功后，重新开始游戏此功能不会再次要求付费。只需支付信息费4元，";
    public static String sms2Text = "您需发送2条短信，资费2元/条(不含通信费)";
    public static String sms1Text4 = "您需发送1条短信，资费4元/条(不含通信费)";
    public static String sms1Text2 = "您需发送1条短信，资费2元/条(不含通信费)";
    public static String coinPackName   = "12000金钱";
    public static String exchangeOfferText  = new StringBuffer().append("立即兑换").append(coinPackName).append("，只需支付信息费2元，").toString();
    public static String boughtText  = "您已成功购买";
    public static String enjoyText = "祝您游戏愉快！";
    public static String unlockAllText = "您已成功开启所有关卡及后续内容，";
    public static String coinSavedText   = new StringBuffer().append("，当前金币已保存，").append(enjoyText).toString();       
    public static String levelNotUnlockedText  = "关卡未激活，本功能尚未开启";                               
    /**
     * Offer texts are wrapped in one-entry arrays so that wrapLines can take them.
     * exchangeMenuLines and exchangeFallbackLines are indexed by dialogKind; the fallback is used
     * when the request reports state 1.
     */
    public static String[] unlockOfferLines = {new StringBuffer().append(unlockOfferText).append(sms2Text).toString()};                              
    public static String[] unlockOfferLines2 = {new StringBuffer().append(unlockOfferText).append(sms1Text4).toString()};
    public static String[] exchangeOfferLines = {new StringBuffer().append(exchangeOfferText).append(sms1Text2).toString()};
    public static String[][] exchangeMenuLines = {unlockOfferLines, exchangeOfferLines};    
    public static String[][] exchangeFallbackLines = {unlockOfferLines2, exchangeOfferLines};
    public static String[] unlockDoneLines = {new StringBuffer().append(unlockAllText).append(enjoyText).toString()};
    public static String[] exchangeDoneLines = {new StringBuffer().append(boughtText).append(coinPackName).append(coinSavedText).toString()};
     
    public static String backLabel  = "返回";
    public static String exitLabel  = "退出";
    public static String freeDownloadLabel = "免费下载";
    public static String pointsUploadingText = "积分上传中...";
    public static String pointsUploadFailText = "积分上传失败";
    public static String networkErrorText = "网络连接异常，请稍后再试";
    
    
    /**
     * Wrapped hint lines for the selected challenge.
     */
    public static String[] hintLines;
    /**
     * Shared wrapped text. The new-game warning, the upload messages on the reward screen and the
     * purchase dialog all write it and read it back in their paint methods.
     */
    public static String[] dialogLines;
    /**
     * First story line shown on the help screen. It is kept when the help screen is re-entered
     * without a full load.
     */
    public static int scrollPos;
    /**
     * Result of the last drawLines call on the help screen. updateHelp stops scrolling down while
     * it is true.
     */
    public static boolean scrollAtEnd;
    public static String[] storyLines;
    public static SubSprite equipSprite;
    public static SubSprite itemIconSprite;
    
    /**
     * Shop page: 0 weapons, 1 armors, 2 owned items, 3 store, 4 and 5 weapon forge and refine, 6
     * and 7 armor forge and refine. Left and right cycle through pages 0 to 3, and pages 4 to 7
     * are reached from the weapon and armor pages.
     */
    public static int shopMode;
    /**
     * Number of entries above -1 in the shown list. refreshShopItems sets it, and using up an item
     * lowers it.
     */
    public static int shopItemCount;
    /**
     * Selected list index, always equal to shopSelCol + shopSelRow. shopSelCol is the highlighted
     * slot among the five visible rows, and shopSelRow is how far the list is scrolled.
     */
    public static int shopSelIndex;
    public static int shopSelCol;
    public static int shopSelRow;
    /**
     * Message in the shop popup; null hides it. popupMode 0 marks a plain message that any key
     * clears, and 1 marks a purchase confirmation that only confirm or back closes.
     */
    public static String   popupText;
    public static int    popupMode;
    /**
     * While true, the shop plays the effect sprite once over the item and then clears this flag.
     */
    public static boolean popupActive;
    /**
     * Page requested before the shop opens. Values 1, 2 and 3 start on pages 4, 6 and 7, and the
     * value is reset to 0 after use.
     */
    public static int pendingShopMode;
    /**
     * Store list: row 0 holds item ids and row 1 how many of each one purchase gives. This full
     * list is used when hasBonusFlag is set. equipItemIdsAlt drops id 32 and ids 20 to 22 once all
     * gear is maxed, and equipItemIdsBase omits ids 32 and 35.
     */
    public static final int[][] equipItemIds = {
        {35, 32, 33, 34, 20, 21, 22, 15, 17, 30, 31}, // items
        {1,   1,  1,  1,  5,  5,  5,  5,  5,  1,  1}  // counts
    };
    public static final int[][] equipItemIdsAlt = {
        {35, 33, 34, 15, 17, 30, 31},
        {1,  1,  1,  5,  5,  1,  1}
    };
    public static final int[][] equipItemIdsBase = {
        {33, 34, 20, 21, 22, 15, 17, 30, 31},
        {1,  1,  5,  5,  5,  5,  5,  1,  1}
    };
    /**
     * One of the three lists above. It is picked on shop entry and swapped to the maxed list after
     * item 32 is bought.
     */
    public static int[][] shopItemIds;
    /**
     * Price of each entry of shopItemIds, looked up in GameWorld.itemPrices and rebuilt whenever
     * shopItemIds changes.
     */
    public static int[]   shopItemCosts;    
    public static int[] levelNumbers = {14, 15, 16, 17, 23, 25, 24, 20, 21, 22};
    /**
     * Y of the first credits line, lowered by 2 each frame.
     */
    public static int creditsScroll;
    public static boolean creditsActive;
    public static String[] creditsLines;
    /**
     * Makes the credits lead to the thanks screen (16) after they end.
     */
    public static boolean creditsFromMenu;
    /**
     * Opens the level select. unlockLevel(0) sets it, and it is saved.
     */
    public static boolean survivalUnlocked;
    /**
     * Value of survivalUnlocked before the last unlockLevel(0). When it is false, that call was
     * the first unlock, and closing purchase dialog kind 0 then pushes screen 14.
     */
    public static boolean prevSurvivalUnlocked;
    /**
     * Six per-challenge flags, with only challenge 0 unlocked by default. A stored record replaces
     * all three arrays as a whole.
     */
    public static boolean[] unlockedLevels;
    public static boolean[] clearedLevels;
    /**
     * Marks the challenges whose bonus notice (screen 14) was already shown, so the notice appears
     * once per challenge.
     */
    public static boolean[] bonusCleared;     
    /**
     * Reward lines for the result screen: the money and experience line first, then the item lines
     * with two items per line.
     */
    public static String[] battleLines;
    
    /**
     * All three tables are indexed by GameWorld.challengeIndex. bonusPoints is passed to addExp
     * unchanged but shown multiplied by ten, while rewardMoney is paid and shown as is.
     */
    public static final int[] bonusPoints = {20, 40, 60, 90, 120, 180};
    public static final int[] rewardMoney  = {50, 100, 200, 300, 500, 900};
    /**
     * Pairs of item id and count for each challenge, added when the bonus applies. The reward
     * screen lists two pairs per line, so the three pairs of challenge 0 take two lines and the
     * second line holds one pair.
     */
    public static final int[][][] bonusItems ={                                      
                                           {{20, 1}, {21, 1}, {22, 1}},  
                                           {{20, 3}, {21, 3}, {22, 3}},  
                                           {{20, 5}, {21, 5}, {22, 5}},  
                                           {{20, 5}, {21, 5}, {15, 2}, {17, 2}}, 
                                           {{20, 5}, {21, 5}, {15, 5}, {17, 5}},  
                                           {{15, 10}, {17, 10}}};         
    /**
     * Both arrays are passed to prepareMessage and indexed by dialogKind. bonusCounts, indexed the
     * same way, gives the number of send steps each kind needs.
     */
    public static final String[] saveKeys     = {"01", "06"};
    public static final String[] saveKeysAlt = {"01", "02"};
    public static final int[]  bonusCounts   = {2, 1, 2};
    /**
     * Purchase dialog step: 0 waits for confirm, 1 sends, 2 waits for the result, 3 is finished,
     * and 4 has failed and allows a retry.
     */
    public static int dialogPhase;
    /**
     * Dialog kind 0 or 1. It picks the titles, the offer texts, the step counts and what a success
     * grants.
     */
    public static int dialogKind;
    public static SmsSender netRequest;
    /**
     * Two lines drawn under the dialog text. A null array hides them, and a null second entry
     * centers the first line alone.
     */
    public static String[] dialogPair;
    /**
     * Send steps already finished for kind 0. It is saved, so an interrupted purchase resumes at
     * the next step.
     */
    public static int coinsRewarded;
    /**
     * Total money granted by exchanges. Each success raises it by 12000, and it is saved.
     */
    public static int totalCoinsSpent;     
    /**
     * Set when kind 0 has finished all its steps. It unlocks dialog kind 1 and the full store
     * list, and it is saved.
     */
    public static boolean hasBonusFlag;
    public static boolean hasExtraFlag;
    /**
     * Current and needed step counts for the open dialog. A request in state 1 counts two steps
     * per success.
     */
    public static int smsStepCount;
    public static int smsStepTotal;
    
    /**
     * Upload result read by updateReward. Entry 0 equal to "0" counts as success, and entry 1 is
     * the message shown.
     */
    public static String[] pointsResult;
    public static boolean pointsPending;
    /**
     * Frames spent waiting for an upload result. Once it passes 100, the network error is shown.
     */
    public static int    pointsWaitTicks; 

    /**
     * Full switch: the old screen frees what it loaded, and the new screen loads everything.
     */
    public static final void switchScreen(int screen, boolean setId) {
        changeScreen(screen, setId, true, true);
    }

    /**
     * The screen stack is emptied, so a popScreen after this call has nothing to return to. The
     * old screen is always left before the new one is entered, so the old screen's freed resources
     * are gone before the new one loads its own. With setId false, screenId keeps the old value,
     * and the caller must set it later. updateLoading does this once its background load is
     * done. Switching to the screen already shown does nothing.
     */
    public static final void changeScreen(int screen, boolean setId, boolean exitOld, boolean enterNew) {
        if (screen != screenId) {
            stackDepth = 0;
            // At startup screenId is -1, which enterScreen sends to its default case, so the first
            // switch leaves nothing behind.
            enterScreen(screenId, false, exitOld);
            enterScreen(screen, true, enterNew);
            if (setId) {
                screenId = screen;
            }
        }
    }
    
    /**
     * Pushes with a full leave and a full entry, so the covered screen frees its resources as if
     * it were left. Overlays that must keep the screen below intact call pushScreenFull with
     * exitOld false instead.
     */
    public static final void pushScreen(int screen, boolean setId) {
        pushScreenFull(screen, setId, true, true);
    }

    /**
     * Works like changeScreen, but the old screen stays on screenStack for popScreen. Callers that
     * open an overlay pass exitOld false, so the screen below keeps the sprites the overlay still
     * draws with. The stack holds ten entries.
     */
    public static final void pushScreenFull(int screen, boolean setId, boolean exitOld, boolean enterNew) {
        if (screen != screenId) {
            enterScreen(screenId, false, exitOld);
            enterScreen(screen, true, enterNew);
            // screenId is pushed before it is updated, so the stack records the screen being
            // covered.
            screenStack[stackDepth++] = screenId;
            if (setId) {
                screenId = screen;
            }
        }
    }
    
    /**
     * Needs a matching push since the last changeScreen, because stackDepth is decremented without
     * a check. Callers usually pass enterNew false, so the screen below is re-entered lightly:
     * screen 3 does nothing, and screen 13 re-reads its panel but keeps its cursor.
     */
    public static final void popScreen(boolean setId, boolean exitOld, boolean enterNew) {
        stackDepth--;
        enterScreen(screenId, false, exitOld);
        enterScreen(screenStack[stackDepth], true, enterNew);
        if (setId) {
            screenId = screenStack[stackDepth];
        }
    }
    
    // entering: true when the screen is entered, false when it is left; full: load or free its resources
    public static final void enterScreen(int screen, boolean entering, boolean full) {
        // Each case handles both directions, and cases without a leave branch keep what they
        // loaded. Several cases do light work even when full is false, so a pop back re-selects
        // the panel's sprite action and layout that an overlay may have changed.
        switch (screen) {
            case 0: 
                // One-time startup work. It allocates the screen stack, the key queue, the layout
                // rectangles and the level flags, and then fills them. Order matters here.
                // loadData must run before getPoint.setTexts because it reads dataTexts.
                // loadSaveGame runs after the defaults are set, so a stored save replaces them,
                // including the three level-flag arrays.
                if (entering) {
                    running       = true;
                    loadingBarSpeed = 4;
                    screenStack = new int[10];
                    keyQueue   = new byte[16];
                    // Each size is a rectangle count times four: slot 0 holds five rectangles,
                    // slot 2 seven, slots 4 and 5 five each, and the rest one or two.
                    layoutRects = new int[8][0];
                    layoutRects[0] = new int[20];
                    layoutRects[1] =  new int[4];
                    layoutRects[2] = new int[28];
                    layoutRects[3] =  new int[4];
                    layoutRects[4] =  new int[20];
                    layoutRects[5] =  new int[20];
                    layoutRects[6]  = new int[8];
                    layoutRects[7] =  new int[8];
                    survivalUnlocked     = false;
                    unlockedLevels = new boolean[6];
                    clearedLevels = new boolean[6];
                    bonusCleared  = new boolean[6];
                    unlockedLevels[0] = true;
                    autoHpEnabled = true;
                    autoMpEnabled   = true;
                    Entity.init();
                    GameCanvas.loadData();
                    getPoint.setTexts(GameCanvas.dataTexts);
                    getPoint.setNumberTexts(new String[] {"0", "1", "2", "3", "4"});
                    getPoint.prepare();
                    getPoint.loadConfig("/dat/dat.txt");
                    loadSaveGame();
                    loadNewGame();
                }
                break;
            case 2: 
                // Loads the shared sprite sheet that later screens reuse. doorsY, doorsWidth and
                // doorsHeight come from the menu sprite's first rectangle and drive the opening
                // slide on screen 3.
                if (entering && full) {
                    spriteSheet = Scene.load("/ks.bin");
                    spriteSheet.setPalette(null);
                    getPoint.cacheImage(17);
                    // Each setActionAt here anchors the sprite at 120, 160, the center of the 240
                    // by 320 layout that the paint code assumes.
                    menuSprite = new SubSprite(spriteSheet, 71, true);
                    menuSprite.setActionAt(0, 240 / 2, 320 / 2);
                    menuSprite.readRectRange(Entity.rects, 4, 1, 0);
                    doorsY      = Entity.rects[1];
                    doorsWidth  = Entity.rects[2];
                    doorsHeight      = Entity.rects[3];
                    overlaySprite = new SubSprite(spriteSheet, 73, true);
                    overlaySprite.setActionAt(8, 240 / 2, 320 / 2);
                    // Rectangle list 4 of action 8 gives the help panel, and its width (entry 2)
                    // becomes the wrap width for the story text.
                    overlaySprite.readRectRange(layoutRects[0], 4, 6, 0);
                    storyLines = getPoint.wrapLines(storyTexts, layoutRects[0][2], false, 0, 0, true);
                    storyTexts = null;
                    // Music starts in both branches. When music is off, the volume is set to 0
                    // instead, so the track still runs. introStep moves past the yes/no music
                    // prompt, so paintTitle shows the press-key image right away.
                    if (SplashCanvas.isMusicOn()) {
                        getPoint.enableSound();
                        getPoint.playMusic(3, -1);
                        introStep++;
                    } else {
                        getPoint.setVolume(0);
                        getPoint.playMusic(3, -1);
                        introStep++;
                    }
                }
                break;
            case 3:
                if (entering) {
                    if (full) {
                        // Each full entry restarts the title music and reloads action 71 at the
                        // center, because a full leave of screen 3 releases menuSprite.
                        getPoint.playMusic(3, -1);
                        menuSprite.reload(71, true, true, true);
                        menuSprite.setActionAt(0, 240 / 2, 320 / 2);
                    }
                } else if (full) {
                    // A full leave frees the title images and both menu sprites. Pushes from the
                    // main menu pass exitOld false, so the overlays opened from it still have
                    // overlaySprite.
                    getPoint.freeImage(10);
                    getPoint.freeImage(17);
                    getPoint.freeImage(22);
                    menuSprite.release();
                    overlaySprite.release();
                }
                break;
            case 4:
                if (entering && full) {
                    // The loading bar starts off-screen at -172 and moves loadingBarSpeed pixels
                    // per frame. updateLoading relies on this start value to hit its trigger
                    // positions exactly.
                    loadingBarX     = -172;
                    introImage = getPoint.loadImage("/img/load");
                }
                break;
            case 5: 
                if (entering) {
                    // Wrapped to the screen width minus four character widths. paintDialog centers
                    // each line, which leaves about two characters of margin on each side.
                    dialogLines = getPoint.wrapText(newGameWarnText, 240 - ScreenMetrics.charWidth * 4, true);
                    overlaySprite.setAction(10);
                }
                break;
            case 6: 
                if (entering) {
                    if (full) {
                        // The world is built only on a full entry, so the pause menu and the shop
                        // can return with enterNew false and find the game as they left it.
                        new GameWorld();
                        GameWorld.init();
                        itemIconSprite = new SubSprite(spriteSheet, 0x18, false);
                        equipSprite = new SubSprite(spriteSheet, 0x46, true);
                        equipSprite.setActionAt(0, 240 / 2, 320 / 2);
                    }
                } else if (full) {
                    // A full leave frees the world, every cached image and the shared sheet.
                    // Returning from the game to the main menu goes through this branch.
                    GameWorld.release();
                    getPoint.freeImages();
                    spriteSheet.release();
                }
                break;
            case 7: 
                if (entering) {
                    if (full) {
                        // The cursor resets only on a full entry, when the pause menu opens fresh.
                        pauseCursor = 0;
                        menuSprite.reload(72, true, true, true);
                        menuSprite.setActionAt(6, 240 / 2, 320 / 2);
                    }
                } else if (full) {
                    menuSprite.release();
                }
                break;
            case 8: 
                if (entering) {
                    if (full) {
                        if (pendingShopMode == 0) {
                            shopMode = 0;
                        } else {
                            if (pendingShopMode == 1) {
                                shopMode = 4;
                            } else if (pendingShopMode == 2) {
                                shopMode = 6;
                            } else if (pendingShopMode == 3) {
                                shopMode = 7;
                            }
                            pendingShopMode = 0;
                        }
                    }
                    // The store list depends on progress. When the weapon and the armor are both
                    // at their last tier and refined through every upgradeCosts row, the list
                    // without ultimate gear is used. Otherwise hasBonusFlag picks the full list or
                    // the base list.
                    if (GameWorld.player.weapons[0][0] == Player.LAST_WEAPON
                       && GameWorld.player.armors[0][0] == Player.LAST_ARMOR
                       && GameWorld.player.weaponRefine == GameWorld.upgradeCosts.length
                       && GameWorld.player.armorRefine == GameWorld.upgradeCosts.length) {
                        shopItemIds = equipItemIdsAlt;
                    } else {
                        if (hasBonusFlag) {
                            shopItemIds = equipItemIds;
                        } else {
                            shopItemIds = equipItemIdsBase;
                        }
                    }
                   
                    // Costs are rebuilt entry for entry to match whichever list was chosen.
                    shopItemCosts = new int[shopItemIds[0].length];
                    for (int idx = 0; idx < shopItemCosts.length; idx++) {
                        shopItemCosts[idx] = GameWorld.itemPrices[shopItemIds[0][idx]];
                    }
                    refreshShopItems();
                    GameWorld.player.sortItems();
                    // Stops any effect left from an earlier visit and sets the action that the
                    // shop animates for purchases and upgrades.
                    popupActive = false;
                    GameWorld.effectSprite.setAction(12);
                }
                break;
            case 9: 
                if (entering) {
                    if (full) {
                        // Only a full entry returns to the top, so popping back after a covering
                        // screen keeps the reading position.
                        scrollPos = 0;
                    }
                    // Rectangle list 4 of action 6 is the text area, and its x, y and height frame
                    // the drawLines call in paintHelp.
                    overlaySprite.setAction(0x6);
                    overlaySprite.readRects(layoutRects[0], 4);
                }
                break;
            case 10: 
                if (entering) {
                    // Sound state 3 is set on entry and 2 on leave. Screens 11 and 17 use the same
                    // pair, as do hideNotify and updatePaused.
                    getPoint.setSoundState(3);
                    // HP and MP are taken back from savedHp and savedMp before saving, so the
                    // score and the stored progress use those values rather than what the fight
                    // left.
                    GameWorld.player.hp = GameWorld.player.savedHp;
                    GameWorld.player.mp = GameWorld.player.savedMp;
                    GameWorld.saveProgress(false, true);
                    showBonus = !GameWorld.player.wasHit && GameWorld.bonusCount > 0;
                    overlaySprite.setAction(9);
                    overlaySprite.readRects(layoutRects[0], 4);
                    overlaySprite.setAction(0xc);
                    // The result sprite shows action 9 with the bonus and 10 without it, centered
                    // vertically in the first panel rectangle.
                    GameWorld.resultSprite.setActionAt(showBonus ? 9 : 10, 240 / 2, layoutRects[0][1] + layoutRects[0][3] / 2);
                    battleText       = GameWorld.timeText;
                    if (showBonus) {
                        // Example with a level score of 500, a bonus count of 6 and 300 HP: with
                        // the bonus the score is 500 + 60 + 300 = 860, and without it 500 / 10 + 6
                        // / 4 + 300 = 351. A bonus count under 4 adds nothing in the second
                        // formula.
                        battleScore = GameWorld.levelScores[GameWorld.challengeIndex] + GameWorld.bonusCount * 10 + GameWorld.player.hp;
                    } else {
                        battleScore = GameWorld.levelScores[GameWorld.challengeIndex] / 10 + (GameWorld.bonusCount >= 4 ? GameWorld.bonusCount / 4 : 0) + GameWorld.player.hp;
                    }
                    // Centers the time line. The score line below reuses this x, so both lines
                    // start at the same column.
                    battleTextX        = (240 - getPoint.stringWidth(new StringBuffer().append(timeRewardLabel).append(battleText).toString()))
                                            / 2;
                    battleTextY       = layoutRects[0][5];
                    scoreUploaded      = false;
                    subState    = 0;
                    if (showBonus) {
                        // Two pairs per line, rounded up, so three pairs give 3 / 2 + 3 % 2 = 2
                        // lines.
                        int rowCount  = bonusItems[GameWorld.challengeIndex].length / 2 +
                                             bonusItems[GameWorld.challengeIndex].length % 2;
                        battleLines = new String[1 + rowCount];
                        // The money shown is rewardMoney and the experience shown is bonusPoints
                        // times ten. applyReward pays rewardMoney and passes bonusPoints unscaled
                        // to addExp.
                        battleLines[0] = (new StringBuffer())
                                             .append(moneyLabel)
                                             .append(rewardMoney[GameWorld.challengeIndex])
                                             .append("  ")
                                             .append(expLabel)
                                             .append(bonusPoints[GameWorld.challengeIndex] * 10)
                                             .toString();
                        for (int row = 0; row < rowCount; row++) {
                            // For an odd count, the last line holds a single pair, because reading
                            // row * 2 + 1 there would run past the array.
                            if (row == rowCount - 1 &&
                                bonusItems[GameWorld.challengeIndex].length % 2 == 1) {
                                battleLines[1 + row] = (new StringBuffer())
                                                                 .append(GameWorld.itemNames[bonusItems[GameWorld.challengeIndex][row * 2][0]])
                                                                 .append("*")
                                                                 .append(bonusItems[GameWorld.challengeIndex][row * 2][1])
                                                                 .toString();

                            } else {
                                battleLines[1 + row] = (new StringBuffer())
                                                                 .append(GameWorld.itemNames[bonusItems[GameWorld.challengeIndex][row * 2][0]])
                                                                 .append("*")
                                                                 .append(bonusItems[GameWorld.challengeIndex][row * 2][1])
                                                                 .append("  ")
                                                                 .append(GameWorld.itemNames[bonusItems[GameWorld.challengeIndex][row * 2 + 1][0]])
                                                                 .append("*")
                                                                 .append(bonusItems[GameWorld.challengeIndex][row * 2 + 1][1])
                                                                 .toString();
                            }
                        }
                    } else {
                        battleLines = new String[1];
                        battleLines[0] = (new StringBuffer())
                                             .append(moneyLabel)
                                             .append(rewardMoney[GameWorld.challengeIndex])
                                             .append("  ")
                                             .append(expLabel)
                                             .append(bonusPoints[GameWorld.challengeIndex] * 10)
                                             .toString();
                    }
                    // The reward is paid only on a full entry, so a light re-entry rebuilds the
                    // texts without paying twice.
                    if (full) {
                        applyReward();
                    }
                } else {
                    getPoint.setSoundState(2);
                }
                break;
            case 11: 
                if (entering) {
                    getPoint.setSoundState(3);
                    // Only a full entry reads the panel layout and resets subState. A light
                    // re-entry only restores the sprite action.
                    overlaySprite.setAction(8);
                    if (full) {
                        overlaySprite.readRects(layoutRects[0], 4);
                        subState = 0;
                    }
                } else {
                    getPoint.setSoundState(2);
                }
                break;
            case 12: 
                if (entering) {
                    if (full) {
                        // Only a full entry puts the cursor back on the volume row.
                        settingsCursor     = 0;
                    }
                    overlaySprite.setAction(7);
                }
                break;
            // Six challenge entries; the hint texts and the sprite action both follow
            // challengeCursor.
            case 13:   //关卡
                if (entering) {
                    if (full) {
                        challengeCursor    = 0;
                    }
                    overlaySprite.setAction(0 + challengeCursor);
                    overlaySprite.readRects(layoutRects[0], 4);
                    hintLines  = getPoint.wrapLines(challengeHints[challengeCursor],
                                             layoutRects[0][2],
                                             false, 0, 0, true);
                }
                break;
            case 14: 
                if (entering) {
                    overlaySprite.setAction(12);
                }
                break;
            case 15:
                if (entering) {
                    overlaySprite.setAction(12);
                }
                break;
            case 16: 
                if (entering && full) {
                    statsPhase = 0;
                    // Starts at 0, 0, 0, so the thanks text fades in from black.
                    statsArr    = new int[3];
                }
                break;
            case 17: 
                if (entering) {
                    if (full) {
                        getPoint.setSoundState(3);
                        // Kind 1 needs the finished kind 0 purchase (hasBonusFlag). Without it
                        // only a notice is shown, and dialogPair stays null, so no send prompt
                        // appears and confirm is ignored.
                        if (dialogKind == 1 && !hasBonusFlag) {
                            dialogLines   = getPoint.wrapText(levelNotUnlockedText,
                                                         240 -
                                                         ScreenMetrics.charWidth * 2,
                                                         true);
                            overlaySprite.setAction(12);
                            dialogPair = null;
                        } else {
                            dialogPhase     = 0;
                            netRequest = new SmsSender();
                            netRequest.prepareMessage("APP_ID", "CHANNEL_ID",
                                                           saveKeys[dialogKind],
                                                           saveKeysAlt[dialogKind], 2);
                            // The request's state picks the texts. State -1 shows the error lines,
                            // 0 the normal offer with the step count from bonusCounts, and 1 the
                            // single-step offer with one step.
                            switch (netRequest.state) {
                                case -1:
                                    dialogLines = getPoint.wrapLines(smsErrorTexts,
                                                               240 -
                                                               ScreenMetrics.charWidth *
                                                               2, false, 0,
                                                               0, true);
                                    break;
                                case 0:
                                    if (dialogKind == 0) {
                                        // Kind 0 resumes from the steps saved in coinsRewarded,
                                        // while kind 1 starts at 0. For example, with
                                        // coinsRewarded 1 and bonusCounts[0] 2, the prompt becomes
                                        // smsProgressTexts[4] and the step line counts step 2 of
                                        // 2.
                                        smsStepCount   = coinsRewarded;
                                    } else if (dialogKind == 1) {
                                        smsStepCount = 0;
                                    }
                                    smsStepTotal = bonusCounts[dialogKind];
                                    dialogLines  = getPoint.wrapLines(exchangeMenuLines[dialogKind],
                                                               240 -
                                                               ScreenMetrics.charWidth *
                                                               2, false, 0,
                                                               0, true);
                                    break;
                                case 1:
                                    smsStepCount  = 0;
                                    smsStepTotal = 1;
                                    dialogLines   = getPoint.wrapLines(exchangeFallbackLines[dialogKind],
                                                                 240 -
                                                                 ScreenMetrics.charWidth *
                                                                 2, false, 0,
                                                                 0, true);
                                    break;
                                default:
                                    break;
                            }
                            rewardIndex   = 0;
                            dialogPair       = new String[2];
                            dialogPair[0] = smsStepCount == 0
                                                 ? sendSmsText
                                                 : smsProgressTexts[4];
                            dialogPair[1] = (new StringBuffer()).append(smsProgressTexts[1]).append(smsStepCount + 1).append(smsProgressTexts[3]).append(
                                               ", ").append(smsProgressTexts[2]).append(
                                               smsStepTotal).append(smsProgressTexts[3]).toString();
                            overlaySprite.setAction(10);
                        }
                    }
                } else if (full) {
                    // A full leave shuts the request down and drops it. The request is null when
                    // only the notice was shown.
                    if (netRequest != null) {
                        netRequest.shutdown();
                        netRequest = null;
                    }
                    getPoint.setSoundState(2);
                }
                break;
            case 18: 
                if (entering) {
                    overlaySprite.setAction(11);
                    if (full) {
                        // The game list gets the screen width minus four character widths and the
                        // full 320-pixel height.
                        MoreGames.open(240 - 4 * ScreenMetrics.charWidth,
                             320);
                    }
                } else if (full) {
                    MoreGames.close();
                }
                break;
            case 0x14: 
                if (entering) {
                    // The exit screen frees the cached images and the sheet, then caches only
                    // image 25, which paint centers on its own.
                    getPoint.freeImages();
                    spriteSheet.release();
                    getPoint.setSoundState(6);
                    getPoint.cacheImage(25);
                }
                break;
            default:
                break;
        }
        // Runs after every enter and every leave, so what the leaving screen freed can be
        // reclaimed before the next screen allocates its own.
        System.gc();
    }

    // Check if a key was newly pressed this frame
    protected static final boolean isKeyPressed(int key) {
        if ((pressedKeys & key) != 0) {
            return true;
        }
        return false;
    }

    // Check if a key is currently held (including initial press)
    protected final static boolean isKeyHeld(int key) {
        if ((heldKeys & key) != 0) {
            return true;
        }
        return false;
    }

    // 判断某键是否已连续按住至少指定帧数
    protected static final boolean isKeyHeldAfter(int key,int time) {
        if (heldTicks >= time) {
            if ((heldKeys & key) != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Device key codes can be negative, and Math.abs folds them onto the same masks, so -6 and 6
     * both give 0x20. The method is synchronized with updateKeys so that this read-modify-write
     * does not interleave with the mask updates there.
     */
    protected final synchronized void keyPressed(int keyCode) {
        heldKeys |= keyToMask(Math.abs(keyCode));
    }

    /**
     * Only queues the code. updateKeys clears the bit after computing pressedKeys, so a tap
     * shorter than one frame is still seen once.
     */
    protected final synchronized void keyReleased(int keyCode) {
        keyQueue[keyEventCount] = (byte) keyCode;
        keyEventCount++;
    }

    /**
     * Called at the end of each frame's update, so screens see presses from events that arrived
     * during the previous frame. For a key just pressed, (0 ^ bit) & bit gives the bit; on the
     * next call, with the key still held, (bit ^ bit) & bit gives 0.
     */
    protected final synchronized void updateKeys() {
        pressedKeys = (prevKeys ^ heldKeys) & (heldKeys);
        prevKeys   = heldKeys;
        if (heldKeys == 0) {
            heldTicks = 0;
        } else {
            heldTicks++;
        }
        // Releases are applied after prevKeys is copied, so a released key drops out of heldKeys
        // from the next frame on.
        for (int i = 0; i < keyEventCount; i++) {
            heldKeys &= ~keyToMask(Math.abs(keyQueue[i]));
        }
        keyEventCount = 0; //released keys
    }

    /**
     * Codes 48 to 57 get the bits 0x400 to 0x80000 in order, and unlisted codes give 0 and are
     * ignored. Screens test paired masks so that either key of a pair counts: 0x1001 is code 1 or
     * 50, 0x40002 is 2 or 56, 0x4004 is 3 or 52, 0x10008 is 4 or 54, and 0x8010 is 5 or 53.
     */
    protected static final int keyToMask(int code) {
        if (code == 1)  return 0x1;
        if (code == 2)  return 0x2;
        if (code == 3)  return 0x4;
        if (code == 4)  return 0x8;
        if (code == 5)  return 0x10;
        if (code == 6)  return 0x20;
        if (code == 7)  return 0x40;
        if (code == 11) return 0x80;
        if (code == 35) return 0x100;
        if (code == 42) return 0x200;
        if (code == 48) return 0x400;
        if (code == 49) return 0x800;
        if (code == 50) return 0x1000;
        if (code == 51) return 0x2000;
        if (code == 52) return 0x4000;
        if (code == 53) return 0x8000;
        if (code == 54) return 0x10000;
        if (code == 55) return 0x20000;
        if (code == 56) return 0x40000;
        if (code == 57) return 0x80000;
        return 0x0;
    }

    /**
     * Called when the canvas is hidden. It pushes the paused screen 15 over the current screen and
     * keeps that screen's resources (exitOld false), except on screens 4, 10, 11 and 17. When
     * screen 15 is already shown, the push does nothing. All key masks are cleared so that no key
     * stays marked held across the interruption.
     */
    public final void hideNotify() {
        paused = true;
        getPoint.setSoundState(3);
        if (screenId != 4 &&
            screenId != 11 &&
            screenId != 10 &&
            screenId != 17) {
            pushScreenFull(15, true, false, true);
        }
        prevKeys    = 0;
        pressedKeys  = 0;
        heldKeys    = 0;
    }

    /**
     * Only the loading screen gets its sound state back here. On other screens, the back key on
     * the paused screen does this in updatePaused.
     */
    public final void showNotify() {
        paused = false;
        if (screenId == 4) {
            getPoint.setSoundState(2);
        }
    }

    /**
     * Becomes the current display and starts the game loop thread, which runs startScreens before
     * its first frame.
     */
    public GameCanvas() {
        Display.getDisplay(MainMidlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    /**
     * Screen 0 does the one-time setup and screen 2 loads the title. Each switch frees the
     * previous screen before entering the next, so screen 0 must come first.
     */
    public final void startScreens()
    {
        switchScreen(0, true);
        switchScreen(2, true);
    }

    protected final void paint(Graphics g) {
        // Stores the Graphics for the helpers, which draw through getPoint.graphics, and clears
        // the screen before each frame is drawn.
        getPoint.graphics = g;
        if (getPoint.graphics != null) {
            getPoint.clear(getPoint.graphics, 0);
        }
        try {
            switch (screenId) {
                // Before startup, only a loading text near the bottom edge is drawn.
                case -1:
                    getPoint.clear(g, 0);
                    getPoint.fillRect(g, 0, 0, 240, 320, 0);
                    getPoint.drawString(g, SplashCanvas.loadingText,
                                 (240 -
                                  getPoint.stringWidth(SplashCanvas.loadingText)) / 2,
                                 320 - ScreenMetrics.lineHeight * 2, 0xffffff);
                    break;
                case 0x0002:
                    paintTitle();
                    break;
                case 0x0003:
                    paintMenu();
                    break;
                case 0x0004:
                    paintLoading();
                    break;
                case 0x0005:
                    paintDialog();
                    break;
                case 0x0006:
                    // While credits run, screen 6 paints them instead of the world, and
                    // updateScreen branches the same way.
                    if (creditsActive) {
                        paintCredits();
                        break;
                    }
                    GameWorld.paint();
                    break;
                case 0x0007:
                    paintPauseMenu();
                    break;
                case 0x0008:
                    paintEquip();
                    break;
                case 0x0009:
                    paintHelp();
                    break;
                case 0x000a:
                    paintReward();
                    break;
                case 0x000c:
                    paintSettings();
                    break;
                case 0x000d:
                    paintLevelSelect();
                    break;
                case 0xe:
                    paintSurvival();
                    break;
                case 0x000f:
                    paintPaused();
                    break;
                case 0x0010:
                    paintThanks();
                    break;
                case 0x0011:
                    paintPurchase();
                    break;
                case 0x0012:
                    overlaySprite.paint(getPoint.graphics);
                    if (tutorialActive) {
                        drawSoftKeyLabels(freeDownloadLabel, exitLabel);
                    } else {
                        drawSoftKeyLabels(freeDownloadLabel, backLabel);
                    }
                    MoreGames.paint(0xffffff);
                    // Side arrows from image 15 at x 6 and x 223, y 155. Each shifts one pixel
                    // inward for three frames out of six.
                    getPoint.drawRegion(15, 0, 0, 11, 11, 6,
                                  6 +
                                  (frameCounter % 6 >= 3
                                       ? 0
                                       : 1), 155);
                    getPoint.drawRegion(15, 0, 0, 11, 11, 5,
                                  223 -
                                  (frameCounter % 6 >= 3
                                       ? 0
                                       : 1), 155);
                    break;
                case 0x0014:
                    // Draws image 25 centered; it was cached on entering screen 20.
                    getPoint.drawImageRegion(getPoint.graphics, 0x19,
                                  0, 0, getPoint.images[0x19].getWidth(),
                                  getPoint.images[0x19].getHeight(), 0,
                                  (240 -
                                   getPoint.images[0x19].getWidth()) /
                                  2, (320 -
                                      getPoint.images[0x19].getHeight()) /
                                  2, 0);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // A paint failure is recorded instead of ending the frame, so the overlays and the
            // error text below are still drawn.
            errorText = new StringBuffer().append("2: ")
                                 .append(ex.toString()).toString();
        }
        // Screen 19 gets no debug overlay. The fps line shows the recent average frame time and
        // the number of samples in it.
        if (screenId != 19) {
            if (showFps) {
                getPoint.resetClip();
                getPoint.drawText((new StringBuffer()).append("帧：").append(
                                 avgFrameTime).append("    ").append(frameTimeSamples).toString(),
                                 5, 5, 0xff0000);
            } else if (showDebugPanel) {
                getPoint.resetClip();
                getPoint.drawText("调试模式开启：", 5, 5, 0xff0000);
                getPoint.drawText("0：查看机型信息", 5, 27, 0xff0000);
                getPoint.drawText("1：开启每帧时间", 5, 49, 0xff0000);
                getPoint.drawText("2：切换指定关卡", 5, 71, 0xff0000);
                getPoint.drawText("#：关闭调试模式", 5, 93, 0xff0000);
                getPoint.drawText((new StringBuffer()).append("playNum：").append(getPoint.playNum).toString(), 5, 115,
                                0xff0000);
                getPoint.drawText((new StringBuffer()).append("关卡ID：").append(GameWorld.levelId).toString(), 140, 5,
                                0xff0000);
                getPoint.drawText((new StringBuffer()).append("教学：").append(
                                 Tutorial.steps[0]).toString(), 140, 27, 0xff0000);
                getPoint.drawText((new StringBuffer()).append("难度：").append(GameWorld.difficulty).toString(), 140,
                                49, 0xff0000);
            }
        }
        // Drawn last, so it sits on top of everything else.
        if (errorText != null) {
            getPoint.resetClip();
            getPoint.drawText(errorText, 5, 5, 0xff0000);
        }
    }

    /**
     * One update per frame, followed by updateKeys, so every check in a frame sees the same
     * pressedKeys. A screen change made here is already current for the paint in the same loop
     * pass.
     */
    protected final void updateScreen() {
        switch (screenId) {
            case 0x0000:
                switchScreen(1, true);
                break;
            case 0x0002:
                updateTitle();
                break;
            case 0x0003:
                updateMenuSlide();
                updateMenuInput();
                break;
            case 0x0004:
                updateLoading();
                break;
            case 0x0005:
                updateDialog();
                break;    
            case 0x0006:
                if (creditsActive) {
                    updateCredits();
                    break;
                }
                GameWorld.update();
                GameWorld.lateUpdate();
                break;
            case 0x0007:
                updatePauseMenu();
                break;
            case 0x0008:
                updateEquip();
                break; 
            case 0x0009:
                updateHelp();
                break;
            case 0x000a:
                updateReward();
                updateRewardInput();
                break;    
            case 0x000c:
                updateSettings();
                break;
            case 0x000d:
                updateLevelSelect();
                break;
            case 0xe:
                updateSurvival();
                break;
            case 0x000f:
                updatePaused();
                break;
            case 0x0010:
                updateThanks();
                break;
            case 0x0011:
                updatePurchase();
                updatePurchaseInput();
                break;   
            case 0x0012:  
                updateMoreGames();
                break;
            case 0x0014:
                updateExitPrompt();
                break;
            default:
                break;
        }
        updateKeys();
    }

    public final void run() {
        // Startup errors are swallowed, so the loop starts even if screen 0 or screen 2 failed.
        try { startScreens(); } catch (Exception ex) { }
        while (running) {
            frameCounter++;
            getPoint.tick();
            
            if (!paused) { // 暂停时不更新
                frameStartTime = System.currentTimeMillis();
                // Update and repaint failures are caught separately, so one bad frame does not end
                // the loop. serviceRepaints waits for paint, so the measured time also covers
                // drawing.
                try {
                    updateScreen();
                } catch (Exception ex) {
                    errorText = new StringBuffer().append("0: ")
                                         .append(ex.toString()).toString();
                }
                try {
                    repaint();
                    serviceRepaints(); // Force repaint
                } catch (Exception ex) {
                    errorText = new StringBuffer().append("1: ")
                                         .append(ex.toString()).toString();
                }
                frameEndTime = System.currentTimeMillis();
            }
            // Frame rate control
            try {
                // Example: a frame that took 30 ms sleeps for 45 ms, and a frame over 75 ms does
                // not sleep.
                if (frameEndTime - frameStartTime < GameCanvas.frameDelay) {
                    Thread.sleep(GameCanvas.frameDelay -
                                 (frameEndTime - frameStartTime));
                }
            } catch (Exception ex) {}
            // Measured after the sleep, so frameDuration spans the whole pass. Only positive
            // durations enter the average.
            frameEndTime = System.currentTimeMillis();

            frameDuration = frameEndTime - frameStartTime;
            if (frameDuration > 0) {
                frameTimeSum += frameDuration;
                frameTimeSamples++;
                avgFrameTime = frameTimeSum / frameTimeSamples;
                if (frameTimeSamples >= 10) {
                    frameTimeSum    = 0;
                    frameTimeSamples = 0;
                }
            }
        }
        // Reached only once running is false.
        getPoint.shutdown();
        MainMidlet.exit();
    }

    /**
     * While the music question is open, the yes and no labels go in the bottom corners with the
     * question above them. After that, image 17 blinks, visible on 6 of every 10 frames.
     */
    public final void paintTitle() {
        getPoint.resetClip();
        menuSprite.paint(getPoint.graphics);
        if (introStep == 0) {
            getPoint.drawOutlinedString(getPoint.graphics, yesLabel, 2, 320 - ScreenMetrics.lineHeight - 2, 13567,
                             0xffffff);
            getPoint.drawOutlinedString(getPoint.graphics, noLabel,
                             240 - ScreenMetrics.charWidth - 2,
                             320 - ScreenMetrics.lineHeight - 2, 13567, 0xffffff);
            getPoint.drawOutlinedString(getPoint.graphics, promptMusic,
                             (240 - getPoint.stringWidth(promptMusic)) / 2,
                             320 - ScreenMetrics.lineHeight * 2, 13567,
                             0xffffff);
        } else if (frameCounter % 10 < 6) {
            getPoint.graphics.drawImage(getPoint.images[0x11],
                                         (240 -
                                          getPoint.images[0x11].getWidth()) /
                                         2, 320 - ScreenMetrics.lineHeight * 2,
                                         0);
        }
    }

    /**
     * Input is handled before the title animation advances.
     */
    public final void updateTitle() {
        updateTitleInput();
        menuSprite.advance(true);
    }

    public final void updateTitleInput() {
        // While the question is open, 0x20 turns sound on and 0x40 sets the volume to 0. Either
        // way the music starts and the question closes. After that, mask 0x8010 opens the main
        // menu.
        if (introStep == 0) {
            if (isKeyPressed(0x20)) {
                getPoint.enableSound();
                getPoint.playMusic(3, -1);
                introStep++;
            } else if (isKeyPressed(0x40)) {
                getPoint.setVolume(0);
                getPoint.playMusic(3, -1);
                introStep++;
            }
        } else if (isKeyPressed(0x8010)) {
            switchScreen(3, true);
        }
    }

    /**
     * Until the slide completes, only the title frame is drawn under the growing strip. After
     * that, either the quit question or the animated menu with its highlight is drawn.
     */
    public final void paintMenu() {
        if (slideOffset >= doorsWidth / 2) {
            if (awaitingConfirm) {
                menuSprite.setAction(0);
                menuSprite.paint(getPoint.graphics);
                getPoint.drawOutlinedString(getPoint.graphics, yesLabel, 2,
                               320 - ScreenMetrics.lineHeight - 2, 13567,
                               0xffffff);
                getPoint.drawOutlinedString(getPoint.graphics, noLabel, 240 -
                                ScreenMetrics.charWidth - 2, 320 -
                                ScreenMetrics.lineHeight - 2, 13567, 0xffffff);
                getPoint.drawOutlinedString(getPoint.graphics, promptQuit,
                               (240 - getPoint.stringWidth(promptQuit)) /
                               2, 320 - ScreenMetrics.lineHeight * 2, 13567,
                               0xffffff);
            } else {
                menuSprite.setAction(1);
                // Restores the step saved last frame, advances it and saves it again, because the
                // next setAction switches the sprite to the highlight.
                menuSprite.setStep(introSavedFrame);
                menuSprite.paint(getPoint.graphics);
                menuSprite.advance(true);
                introSavedFrame = menuSprite.step;
                menuSprite.setAction(menuHighlight);
                menuSprite.paint(getPoint.graphics);
            }
        } else {
            menuSprite.paint(getPoint.graphics);
        }
        getPoint.resetClip();
        // Copies a strip of image 10 that is 2 * slideOffset wide and centered on doorsWidth / 2.
        // With doorsWidth 200 and slideOffset 21, it copies 42 pixels from x 79 and draws them at
        // x 79.
        getPoint.drawRegion(10, doorsWidth / 2 - slideOffset, 0,
                         slideOffset * 2, doorsHeight, 0, doorsWidth / 2 -
                         slideOffset, doorsY);
    }

    /**
     * The slide speeds up by 1 each frame up to 6. For example, the offsets go 1, 3, 6, 10, 15,
     * 21, 27 and so on. The menu becomes active when it reaches half of doorsWidth, and the value
     * is clamped there.
     */
    public final void updateMenuSlide() {
        if (slideOffset >= doorsWidth / 2) {
            return;
        }
        slideVelocity++;
        if (slideVelocity >= 6) {
            slideVelocity = 6;
        }
        slideOffset += slideVelocity;
        if (slideOffset >= doorsWidth / 2) {
            menuCursor = 0;
            menuActive = true;
            slideOffset = doorsWidth / 2;
            // Setting the highlight as the menu becomes active means the first frame drawn already
            // shows entry 0.
            updateMenuHighlight();
        }
    }

    /**
     * 0x4004 and 0x10008 move the cursor, wrapping between 0 and 6. The third branch runs when
     * neither confirm mask was pressed: then only back matters, and it only closes an open quit
     * question, leaving the cursor on the quit entry.
     */
    public final void updateMenuInput() {
        if (isKeyPressed(0x4004)) {
            menuCursor--;
            if (menuCursor < 0) {
                menuCursor = 6;
            }
            updateMenuHighlight();
        } else if (isKeyPressed(0x10008)) {
            menuCursor++;
            if (menuCursor >= 7) {
                menuCursor = 0;
            }
            updateMenuHighlight();
        } else if (!isKeyPressed(0x8010) && !isKeyPressed(0x20)) {
            if (isKeyPressed(0x40) && awaitingConfirm) {
                awaitingConfirm = false;
                menuCursor = 6;
                updateMenuHighlight();
            }
        } else if (menuActive) {
            // Confirm acts only after the slide. Entries 0 and 1 start a game through the loading
            // screen in modes 1 and 0, and entries 2 to 4 push level select, settings and help
            // without leaving the menu. Entry 5 opens an external page and quits, and entry 6 asks
            // before quitting.
            switch (menuCursor) {
                case 0:
                    menuCursor = 0;
                    updateMenuHighlight();
                    nextScreenId = 6;
                    // GameWorld.mode can be set after the switch because the world is built later,
                    // on the loading screen's thread.
                    switchScreen(4, true);
                    GameWorld.mode = 1;
                    saveNewGame();
                    break;
                case 1:
                    // When a story game already exists, the overwrite warning (screen 5) is pushed
                    // instead, and it starts the game itself on confirm.
                    if (storyStarted) {
                        pushScreenFull(5, true, false, true);
                        break;
                    }
                    menuCursor = 0;
                    updateMenuHighlight();
                    nextScreenId = 6;
                    switchScreen(4, true);
                    GameWorld.mode = 0;
                    saveNewGame();
                    break;
                case 2:
                    pushScreenFull(13, true, false, true);
                    break;
                case 3:
                    pushScreenFull(12, true, false, true);
                    break;
                case 4:
                    pushScreenFull(9, true, false, true);
                    break;
                case 5:
                    try {
                        MainMidlet.instance.platformRequest("http://games.example/more");
                    } catch (Exception e) {}
                    running = false;
                    break;
                case 6:
                    if (awaitingConfirm) {
                        // The exit screen is entered without a full leave of the menu, because
                        // screen 20 frees the images and the sheet on its own.
                        changeScreen(20, true, false, true);
                        break;
                    }
                    awaitingConfirm = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps each menu entry to the sprite action that draws its highlight; the action numbers are
     * not in entry order. Other cursor values leave menuHighlight unchanged.
     */
    public final static void updateMenuHighlight() {
        switch (menuCursor) {
            case 3: 
                menuHighlight = 7;
                break;
            case 2: 
                menuHighlight = 4;
                break;
            case 0: 
                menuHighlight = 3;
                break;
            case 4: 
                menuHighlight = 8;
                break;
            case 5: 
                menuHighlight = 10;
                break;
            case 6: 
                menuHighlight = 11;
                break;
            case 1: 
                menuHighlight = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Confirm opens the external page before quitting. Either key ends the loop, and run then
     * exits.
     */
    public static final void updateExitPrompt() {
        if (isKeyPressed(0x20)) {
            try {
                MainMidlet.instance.platformRequest("http://games.example/more");
            } catch (Exception e) {}
            running = false;
        } else if (isKeyPressed(0x40)) {
            running = false;
        }
    }

    /**
     * Lines are centered as a block. With 3 lines and a line height of 16, the block is 60 pixels
     * high and starts at y (320 - 60) / 2 = 130.
     */
    public final void paintDialog() {
        overlaySprite.paint(getPoint.graphics);
        drawSpriteBackground(overlaySprite);
        for (int i = 0; i < dialogLines.length; i++) {
            getPoint.drawText(dialogLines[i],
                             (240 - getPoint.stringWidth(dialogLines[i])) /
                             2,
                             (320 - dialogLines.length * (ScreenMetrics.lineHeight + 4)) /
                             2 + i * (ScreenMetrics.lineHeight + 4), 0xffffff);
        }
    }

    /**
     * Confirm pops the warning without a full re-entry of the menu, then switches to the loading
     * screen in story mode 0. Back only pops the warning.
     */
    public final void updateDialog() {
        if (isKeyPressed(0x20)) {//确定
            menuCursor = 0;
            updateMenuHighlight();
            popScreen(true, true, false);
            nextScreenId = 6;
            switchScreen(4, true);
            GameWorld.mode = 0;
        } else if (isKeyPressed(0x40)||isKeyPressed(0x80)) {
            popScreen(true, true, false);
        }
    }

    /**
     * Arrows appear above the text when it is scrolled and below it while more lines remain, each
     * bobbing one pixel every three frames.
     */
    public final void paintHelp() {
        overlaySprite.paint(getPoint.graphics);
        drawSpriteBackground(overlaySprite);
        getPoint.resetClip();
        scrollAtEnd = getPoint.drawLines(storyLines, layoutRects[0][0], layoutRects[0][1],
                                  layoutRects[0][3], 2, scrollPos,
                                  0xffffff);
        if (scrollPos > 0) {
            getPoint.drawRegion(15, 0, 0, 11, 11, 0, 114,
                          layoutRects[0][1] - 11 - 5 -
                          (frameCounter % 6 >= 3 ? 0 : 1));
        }
        if (!scrollAtEnd) {
            getPoint.drawRegion(15, 11, 0, 11, 11, 0, 114,
                          layoutRects[0][1] + layoutRects[0][3] + 5 +
                          (frameCounter % 6 >= 3 ? 0 : 1));
        }
    }

    /**
     * Scrolls one line per press, or every frame once keys have been held for five frames.
     * Scrolling down stops when drawLines has reported the end. The three exit keys pop without a
     * full leave or a full entry.
     */
    public final void updateHelp() {
        if (isKeyPressed(0x1001) || isKeyHeldAfter(0x1001,5)) {
            if (scrollPos > 0) {
                scrollPos--;
            } else {
                return;
            }
        } else if (isKeyPressed(0x40002) || isKeyHeldAfter(0x40002,5)) {
            if (scrollAtEnd) {
                return;
            }
            scrollPos++;
        } else if (isKeyPressed(0x20) || isKeyPressed(0x40) ||
                   isKeyPressed(0x80)) {
            popScreen(true, false, false);
        }
    }

    /**
     * Lines are spaced one and a half line heights apart.
     */
    public final void paintReward() {
        overlaySprite.paint(getPoint.graphics);
        GameWorld.resultSprite.paint(getPoint.graphics);
        getPoint.drawText((new StringBuffer()).append(timeRewardLabel).append(battleText).toString(),
                         battleTextX, battleTextY, 0xffffff);
        getPoint.drawText((new StringBuffer()).append(battleScoreLabel).append(
                         battleScore).toString(), battleTextX,
                         battleTextY + (ScreenMetrics.lineHeight + ScreenMetrics.lineHeight / 2),
                         0xffffff);
        if (scoreUploaded) {
            getPoint.drawText(scoreUploadedText,
                             (240 -
                              getPoint.stringWidth(scoreUploadedText)) / 2,
                             battleTextY + (ScreenMetrics.lineHeight + ScreenMetrics.lineHeight / 2) *
                             3, 0xffffff);
        } else {
            getPoint.drawText(gotRewardText,
                             (240 -
                              getPoint.stringWidth(gotRewardText)) / 2,
                             battleTextY + (ScreenMetrics.lineHeight + ScreenMetrics.lineHeight / 2) *
                             3, 0xffffff);
            for (int i = 0; i < battleLines.length; i++) {
                getPoint.drawText(battleLines[i],
                                 (240 -
                                  getPoint.stringWidth(battleLines[i])) / 2,
                                 battleTextY + (ScreenMetrics.lineHeight + ScreenMetrics.lineHeight / 2) *
                                 4 + i * (ScreenMetrics.lineHeight + 2), 0xffffff);
            }
        }
        // The popup switches overlaySprite to action 15 for one draw and then back to 9, and the
        // panel background drawn afterwards uses action 9.
        if (subState > 0) {
            overlaySprite.setAction(15);
            overlaySprite.paint(getPoint.graphics);
            switch (subState) {
                case 1: 
                    getPoint.drawText(pointsUploadingText,
                                     (240 -
                                      getPoint.stringWidth(pointsUploadingText)) /
                                     2, 160 - ScreenMetrics.lineHeight / 2,
                                     0xffffff);
                    break;
                case 2:
                case 3: 
                    // Lines are centered around y 160: the first line sits (count - 1) *
                    // (lineHeight + 2) / 2 above the one-line position.
                    for (int i = 0; i < dialogLines.length; i++) {
                        getPoint.drawText(dialogLines[i],
                                         (240 -
                                          getPoint.stringWidth(dialogLines[i])) /
                                         2,
                                         160 - ScreenMetrics.lineHeight /
                                         2 -
                                         (dialogLines.length - 1) *
                                         (ScreenMetrics.lineHeight + 2) / 2 +
                                         i * (ScreenMetrics.lineHeight + 2), 0xffffff);
                    }
                    break;
                default: 
                    break;
            }
            overlaySprite.setAction(9);
        }
        drawSpriteBackground(overlaySprite);
    }

    /**
     * Only sub-step 1 has work: it polls pointsPending each frame. With no answer, the network
     * error is shown after 101 frames, about 7.6 s at 75 ms per frame. A result of "0" applies the
     * reward and marks the score uploaded, and every outcome moves on to sub-step 2.
     */
    public final void updateReward() {
        switch (subState) {
            case 0: return;
            case 1: 
                if (pointsPending) {
                    if (pointsResult[0].equals("0")) {
                        applyReward();
                        scoreUploaded = true;
                        dialogLines = getPoint.wrapText(pointsResult[1],
                                                240 - ScreenMetrics.charWidth * 2, true);
                    } else {
                        dialogLines = getPoint.wrapText(pointsUploadFailText,
                                                240 - ScreenMetrics.charWidth * 2, true);
                    }
                    subState = 2;
                } else if (pointsWaitTicks > 100) {
                    dialogLines = getPoint.wrapText(networkErrorText,
                                            240 - ScreenMetrics.charWidth * 2, true);
                    subState = 2;
                }
                if (!paused) {
                    pointsWaitTicks++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In sub-step 0, confirm does nothing and back leaves for the main menu. The first time
     * challenge 0 to 4 is left with its bonus, the notice screen 14 is pushed and bonusCleared is
     * saved, so the notice appears once. Sub-step 2 closes its message with any of four keys, and
     * sub-step 3 goes to screen 11 on confirm.
     */
    public final void updateRewardInput() {
        if (subState == 0) {
                if (isKeyPressed(0x20)) {return;}
                if (isKeyPressed(0x40)||isKeyPressed(0x80)) {
                    if (GameWorld.challengeIndex >= 0 && GameWorld.challengeIndex < 5 && !bonusCleared[GameWorld.challengeIndex] &&
                        showBonus) {
                        showBonus = false;
                        switchScreen(3, true);
                        pushScreen(14, true);
                        bonusCleared[GameWorld.challengeIndex] = true;
                        saveGame();
                    } else {
                        switchScreen(3, true);
                    }
                }
        } else if (subState == 2) {
            if (isKeyPressed(0x8010) || isKeyPressed(0x20) ||
                isKeyPressed(0x40) || isKeyPressed(0x80)) {
                subState = 0;
            }
        } else if (subState == 3) {
            if (isKeyPressed(0x8010) || isKeyPressed(0x20)) {
                switchScreen(11, true);
            } else if (isKeyPressed(0x40) ||
                       isKeyPressed(0x80)) {
                subState = 0;
            }
        }
    }

    /**
     * Clamps the saved HP to the maximum first, then pays money and experience for
     * GameWorld.challengeIndex. The bonus items are added only when showBonus is set, and progress
     * is saved at the end.
     */
    public final static void applyReward() {
        if (GameWorld.player.savedHp > GameWorld.player.maxHp) {
            GameWorld.player.savedHp = GameWorld.player.maxHp;
        }
        GameWorld.player.money += rewardMoney[GameWorld.challengeIndex];
        GameWorld.player.addExp(bonusPoints[GameWorld.challengeIndex]);
        if (showBonus) {
            for (int i = 0; i < bonusItems[GameWorld.challengeIndex].length; i++) {
                GameWorld.player.addItem(bonusItems[GameWorld.challengeIndex][i][0],
                                       bonusItems[GameWorld.challengeIndex][i][1]);
            }
        }
        GameWorld.saveProgress(false, true);
    }
  
    public final void paintSettings() {
        overlaySprite.paint(getPoint.graphics);
        drawSpriteBackground(overlaySprite);
        int barColor  = 0;
        int arrowY = 0;
        
        // Row 0 puts the arrows at y 130. Rows 1 and 2 put them on the text lines at 160 +
        // lineHeight and 160 + 3 * lineHeight, moved down to center an 11-pixel arrow in the line.
        arrowY = settingsCursor == 0
                     ? 130
                     : (settingsCursor == 1
                            ? 160 + ScreenMetrics.lineHeight
                            : 160 + ScreenMetrics.lineHeight * 3) +
                       (ScreenMetrics.lineHeight - 11) / 2;
        // The minus sign shows while the volume can go down, and the plus sign (two crossing bars)
        // while it can go up.
        if (getPoint.getVolume() > 0) {
            getPoint.fillRect(getPoint.graphics, 57, 137, 9, 3, 7490345);
        }
        if (getPoint.getVolume() < 100) {
            getPoint.fillRect(getPoint.graphics, 170, 137, 9, 3, 7490345);
            getPoint.fillRect(getPoint.graphics, 173, 134, 3, 9, 7490345);
        }
        // Ten rising bars, lit up to volume / 10, so at volume 70 bars 0 to 6 are lit.
        for (int i = 0; i < 10; i++) {
            barColor = i < getPoint.getVolume() / 10 ? 13677981 : 7490345;
            getPoint.fillRect(getPoint.graphics, 75 + i * 9, 135 - i * 5, 6, 8 + i * 5,
                             barColor);
        }
        // Both lines are centered using the width of the HP text with the on label, so they share
        // one left edge.
        getPoint.drawText((new StringBuffer()).append(bloodBottleText).append(autoHpEnabled ? onText : offText).toString(),
                         (240 -
                          getPoint.stringWidth((new StringBuffer()).append(bloodBottleText).append(onText).toString())) /
                         2, 160 + ScreenMetrics.lineHeight, 0xffffff);
        getPoint.drawText((new StringBuffer()).append(magicBottleText).append(autoMpEnabled ? onText : offText).toString(),
                         (240 -
                          getPoint.stringWidth((new StringBuffer()).append(bloodBottleText).append(onText).toString())) /
                         2, 160 + ScreenMetrics.lineHeight * 3, 0xffffff);
        getPoint.drawRegion(15, 0, 0, 11, 11, 5, 24 +
                          frameCounter % 3, arrowY);
        getPoint.drawRegion(15, 0, 0, 11, 11, 6, 205 -
                          frameCounter % 3, arrowY);
    }

    /**
     * Up stops at row 0, while down wraps from row 2 to row 0. Left and right toggle the bottle
     * flags on rows 1 and 2 and save at once. On row 0 they change the volume in steps of 10
     * within 0 to 100. Reaching 0 sets sound state 3, and leaving 0 enables sound before the new
     * volume is set.
     */
    public final void updateSettings() {
        int volume;
        if (isKeyPressed(0x1001)) {
            settingsCursor--;
            if (settingsCursor < 0) {
                settingsCursor = 0;
            }
            return;
        } else if (isKeyPressed(0x40002)) {
            settingsCursor++;
            if (settingsCursor > 2) {
                settingsCursor = 0;
            }
            return;
        } else if (isKeyPressed(0x4004)) {
            if (settingsCursor != 0) {
                if (settingsCursor == 1) {
                    autoHpEnabled = !autoHpEnabled;
                    saveGame();
                } else {
                    autoMpEnabled = !autoMpEnabled;
                    saveGame();
                }
            } else if ((volume = getPoint.getVolume()) > 0) {
                getPoint.setVolume(volume - 10);
                if (getPoint.getVolume() == 0) {
                    getPoint.setSoundState(3);
                }
            }
            return;
        } else if (isKeyPressed(0x10008)) {
            if (settingsCursor != 0) {
                if (settingsCursor == 1) {
                    autoHpEnabled = !autoHpEnabled;
                    saveGame();
                } else {
                    autoMpEnabled = !autoMpEnabled;
                    saveGame();
                }
            } else if ((volume = getPoint.getVolume()) < 100) {
                if (volume == 0) {
                    getPoint.enableSound();
                }
                getPoint.setVolume(volume + 10);
            }
            return;
        } else if (isKeyPressed(0x20) || isKeyPressed(0x8010)) {
            // Confirm on the volume row closes settings. On the bottle rows it toggles the flag,
            // just as left and right do.
            if (settingsCursor == 0) {
                popScreen(true, false, false);
            } else if (settingsCursor == 1) {
                autoHpEnabled = !autoHpEnabled;
                saveGame();
            } else if (settingsCursor == 2) {
                autoMpEnabled = !autoMpEnabled;
                saveGame();
            }
            return;
        } else if (isKeyPressed(0x40) ||
                   isKeyPressed(0x80)) {
            popScreen(true, false, false);
        }
    }

    /**
     * Hints are shown only for a reachable challenge. Otherwise two lines say what is needed
     * first: story mode when survival is locked, or the previous challenge when only this level is
     * locked.
     */
    public final void paintLevelSelect() {
        overlaySprite.paint(getPoint.graphics);
        drawSpriteBackground(overlaySprite);
        drawArrows(overlaySprite, 0, -1, -1);
        if (survivalUnlocked && unlockedLevels[challengeCursor]) {
            getPoint.drawLines(hintLines, layoutRects[0][0], layoutRects[0][1],
                              layoutRects[0][3], 2, 0, 0xffffff);
        } else if (!survivalUnlocked) {
            getPoint.drawText(levelLockedText,
                             layoutRects[0][0] +
                             (layoutRects[0][2] -
                              getPoint.stringWidth(levelLockedText)) / 2,
                             layoutRects[0][1] +
                             (layoutRects[0][3] -
                              (ScreenMetrics.lineHeight * 2 + 2)) / 2, 0);
            getPoint.drawText(needStoryModeText,
                             layoutRects[0][0] +
                             (layoutRects[0][2] -
                              getPoint.stringWidth(needStoryModeText)) / 2,
                             layoutRects[0][1] +
                             (layoutRects[0][3] -
                              (ScreenMetrics.lineHeight * 2 + 2)) / 2 +
                             ScreenMetrics.lineHeight + 2, 0);
        } else {
            getPoint.drawText(levelLockedText,
                             layoutRects[0][0] +
                             (layoutRects[0][2] -
                              getPoint.stringWidth(levelLockedText)) / 2,
                             layoutRects[0][1] +
                             (layoutRects[0][3] -
                              (ScreenMetrics.lineHeight * 2 + 2)) / 2, 0);
            getPoint.drawText(needPrevBattleText,
                             layoutRects[0][0] +
                             (layoutRects[0][2] -
                              getPoint.stringWidth(needPrevBattleText)) / 2,
                             layoutRects[0][1] +
                             (layoutRects[0][3] -
                              (ScreenMetrics.lineHeight * 2 + 2)) / 2 +
                             ScreenMetrics.lineHeight + 2, 0);
        }
    }

    /**
     * Up and down wrap through the six challenges and update the panel action and the hints.
     * Confirm starts the selected challenge in mode 2 through the loading screen only when it is
     * reachable; otherwise confirm does nothing.
     */
    public final void updateLevelSelect() {
        if (isKeyPressed(0x1001)) {
            challengeCursor--;
            if (challengeCursor < 0) {
                challengeCursor = 5;
            }
            overlaySprite.setAction(0 + challengeCursor);
            hintLines  = getPoint.wrapLines(challengeHints[challengeCursor],
                                       layoutRects[0][2], false, 0, 0,
                                       true);
        } else if (isKeyPressed(0x40002)) {
            challengeCursor++;
            if (challengeCursor >= 6) {
                challengeCursor = 0;
            }
            overlaySprite.setAction(0 + challengeCursor);
            hintLines  = getPoint.wrapLines(challengeHints[challengeCursor],
                                       layoutRects[0][2], false, 0, 0,
                                       true);
        } else if (isKeyPressed(0x40) || isKeyPressed(0x80)) {
            popScreen(true, true, false);
        } else if (isKeyPressed(0x8010) || isKeyPressed(0x20)) {
            if (survivalUnlocked && unlockedLevels[challengeCursor]) {
                popScreen(true, true, false);
                nextScreenId = 6;
                switchScreen(4, true);
                GameWorld.mode = 2;
                GameWorld.challengeIndex = challengeCursor;
            }
        }
    }

    /**
     * In mode 2, one line names the challenge's character. Otherwise three lines announce that the
     * mode is open.
     */
    public final void paintSurvival() {
        overlaySprite.paint(getPoint.graphics);
        drawSpriteBackground(overlaySprite);
        getPoint.resetClip();
        if (GameWorld.mode == 2) {
            getPoint.drawText((new StringBuffer()).append(survivalModeText).append(characterNames[GameWorld.challengeIndex + 1]).append(enabledText).toString(),
                             (240 -
                              getPoint.stringWidth((new StringBuffer())
                               .append(survivalModeText)
                               .append(characterNames[GameWorld.challengeIndex + 1])
                               .append(enabledText)
                               .toString())) / 2, 160 -
                             ScreenMetrics.lineHeight / 2, 0xffffff);
        } else {
            getPoint.drawText(survivalOnText, (240 - getPoint.stringWidth(survivalOnText) ) / 2, 160 - ScreenMetrics.lineHeight/2 - ScreenMetrics.lineHeight * 2, 0xffffff);
            getPoint.drawText(menuAccessText, (240 - getPoint.stringWidth(menuAccessText) ) / 2, 160 - ScreenMetrics.lineHeight/2, 0xffffff);
            getPoint.drawText(morePlayText, (240 - getPoint.stringWidth(morePlayText) ) / 2, 160 - ScreenMetrics.lineHeight/2 + ScreenMetrics.lineHeight * 2, 0xffffff);          
        }
    }

    public final void updateSurvival() {
        if (isKeyPressed(0x40) || isKeyPressed(0x80)) {
            popScreen(true, true, false);
        }
    }

    /**
     * Level 0 sets the story flag and keeps its old value in prevSurvivalUnlocked, so the purchase
     * dialog can tell a first unlock. In mode 2, clearing a level unlocks the next one. The last
     * level has no next and marks nothing. The flags are saved either way.
     */
    public final static void unlockLevel(int levelId) {
        if (levelId == 0) {
            prevSurvivalUnlocked = survivalUnlocked;
            survivalUnlocked     = true;
        }
        if (GameWorld.mode == 2 && levelId < unlockedLevels.length - 1) {
            clearedLevels[levelId]                 = true;
            unlockedLevels[levelId + 1] = true;
        }
        saveGame();
    }

    /**
     * Reads rectangle group 13 of the sprite's current action into Entity.rects. With one
     * rectangle, it draws the part of image 1 that starts at a source x equal to that rectangle's
     * width. With two, it draws the left part from source x 0 at the first rectangle and a part
     * starting at the first width at the second.
     */
    public final static void drawSpriteBackground(SubSprite spr) {
        int count = spr.readRects(Entity.rects, 13);
        getPoint.resetClip();
        if (count == 1) {
            getPoint.drawRegion(1, Entity.rects[2], 0, Entity.rects[2],
                             Entity.rects[3], 0, Entity.rects[0],
                             Entity.rects[1]);
        } else {
            getPoint.drawRegion(1, 0, 0, Entity.rects[2], Entity.rects[3],
                             0, Entity.rects[0], Entity.rects[1]);
            getPoint.drawRegion(1, Entity.rects[2], 0,
                             Entity.rects[6], Entity.rects[7], 0,
                             Entity.rects[4], Entity.rects[5]);
        }
    }

    /**
     * The left label sits 6 pixels from the left edge and the right label is right-aligned 6
     * pixels from the right edge, both one line plus 3 pixels above the bottom.
     */
    public final static void drawSoftKeyLabels(String left, String right) {
        getPoint.resetClip();
        getPoint.drawText(left, 6, 320 - (ScreenMetrics.lineHeight + 3), 0xffffff);
        getPoint.drawText(right, 240 - (getPoint.stringWidth(right) + 6), 320 -
                        (ScreenMetrics.lineHeight + 3), 0xffffff);
    }

    /**
     * Rectangle groups 14 to 17 of the current action hold the up, down, left and right arrows,
     * and the switch nudges each one pixel in its direction on two frames out of four. skip1 and
     * skip2 hide arrows by index. baseIdx picks the rectangle when a group has several, and a
     * single rectangle always uses index 0. The source x is i times the width, so image 11 holds
     * the four arrows side by side.
     */
    public final void drawArrows(SubSprite spr, int baseIdx, int skip1, int skip2) {
        int count     = 0;
        for (int i = 0; i < 4; i++) {
            if (i == skip1 || i == skip2) {
                continue;
            }

            count = spr.readRects(Entity.rects, 14 + i);
            
            // Entity.rects is changed in place for the nudge, but each call reads it again, so
            // nothing carries over between frames.
            Entity.rectCount = count;
            if (Entity.rectCount <= 0) {
                continue;
            }
            
            int idx =  (count == 1) ? 0 : baseIdx;
            
            if (frameCounter % 4 >= 2) {
                switch (i) {
                    case 0x0: 
                        Entity.rects[(idx * 4) + 1]--;
                        break;
                    case 0x1: 
                        Entity.rects[(idx * 4) + 1]++;
                        break;
                    case 0x2: 
                        Entity.rects[(idx * 4) + 0]--;
                        break;
                    case 0x3: 
                        Entity.rects[(idx * 4) + 0]++;
                        break;
                    default:
                        break;
                }
            }
            getPoint.drawRegion(11, i * Entity.rects[idx * 4 + 2], 0,
                             Entity.rects[idx * 4 + 2],
                             Entity.rects[idx * 4 + 3], 0,
                             Entity.rects[idx * 4 + 0],
                             Entity.rects[idx * 4 + 1]);
        }
    }

    /**
     * The confirmation uses action 11, with the question centered one line above the middle of the
     * screen.
     */
    public final void paintPauseMenu() {
        if (confirmOpen) {
            menuSprite.setAction(11);
            menuSprite.paint(getPoint.graphics);
            drawSpriteBackground(menuSprite);
            getPoint.resetClip();
            getPoint.drawText(promptMenu,
                             (240 - getPoint.stringWidth(promptMenu)) / 2,
                             160 - ScreenMetrics.lineHeight, 0xffffff);
        } else {
            menuSprite.setAction(6 + pauseCursor);
            menuSprite.paint(getPoint.graphics);
            drawSpriteBackground(menuSprite);
        }
    }

    /**
     * Up and down wrap through the five entries, repeat when held, and are ignored while the
     * question is open.
     */
    public final void updatePauseMenu() {
        if (isKeyPressed(0x1001) || isKeyHeldAfter(0x1001,5)) {
            if (confirmOpen) {
                return;
            }
            pauseCursor--;
            if (pauseCursor < 0) {
                pauseCursor = 4;
            }
            menuSprite.setAction(6 + pauseCursor);
        } else if (isKeyPressed(0x40002) ||
                   isKeyHeldAfter(0x40002,5)) {
            if (confirmOpen) {
                return;
            }
            pauseCursor++;
            if (pauseCursor >= 5) {
                pauseCursor = 0;
            }
            menuSprite.setAction(6 + pauseCursor);
        } else if (isKeyPressed(0x8010) || isKeyPressed(0x20)) {
            if (confirmOpen) {
                confirmOpen = false;
                // Reaches the main menu in two steps. The first goes back to the game screen
                // without rebuilding it. The second is a full switch away from the game, which
                // frees the world and the sheet before the menu loads.
                changeScreen(6, true, true, false);
                changeScreen(3, true, true, true);
            } else {
                // The action is read from the sprite rather than from pauseCursor, because actions
                // 0 to 3 and 6 to 10 both map to the same entries.
                switch (menuSprite.action) {
                    case 0:                        
                    case 0x6:
                        // Resumes the game. The pause menu is left fully, which releases its
                        // sprite, and the game screen is entered without a full load, so the world
                        // continues where it stopped.
                        changeScreen(6, true, true, false);
                        break;
                    case 0x7:
                    case 2:    
                        changeScreen(6, true, true, false);
                        // handleMenuItem is called only after the game screen is current again.
                        GameWorld.handleMenuItem();
                        break;                                             
                    case 3:
                    case 0x08  : 
                            // Help and settings are pushed over the pause menu, keeping its
                            // sprite, and popping them returns here.
                            pushScreenFull(9, true, false, true);
                            break;
                    case 0x0009: 
                            pushScreenFull(0xc, true, false, true);
                            break;
                    case 0x000a:
                            confirmOpen = true;
                            break;
                    case 1: //短信购买
                            dialogKind = 1;
                            pushScreenFull(17, true, false, true);
                            break;
                    default:
                            break;
                }
            }
            return;
        } else if (isKeyPressed(0x40) ||
                   isKeyPressed(0x80)) {
            if (confirmOpen) {
                confirmOpen = false;
                menuSprite.setAction(6 + pauseCursor);
            } else {
                changeScreen(6, true, true, false);
            }
        }
    }

    /**
     * Up and down do nothing here, while left and right scroll the list and repeat when held.
     * Confirm launches the selected entry and quits. Back quits when tutorialActive is set and
     * otherwise returns to the main menu without a full leave or entry.
     */
    public final void updateMoreGames() {
        if (isKeyPressed(0x1001)) {
            return;
        } else if (isKeyHeldAfter(0x1001,5)) {
            return;
        } else if (isKeyPressed(0x40002)) {
            return;
        } else if (isKeyHeldAfter(0x40002,5)) {
            return;
        } else if (isKeyPressed(0x4004)  ||
                   isKeyHeldAfter(0x4004,5)) {
            MoreGames.scroll(-1);
        } else if (isKeyPressed(0x10008)  ||
                    isKeyHeldAfter(0x10008,5)) {
            MoreGames.scroll(1);
        } else if (isKeyPressed(0x8010) || isKeyPressed(0x20)) {
                MoreGames.launch(MainMidlet.instance);
                running = false;
        } else if (isKeyPressed(0x40) || isKeyPressed(0x80)) {
                if (tutorialActive) {
                    running = false;
                } else {
                    changeScreen(3, true, false, false);
                }
        }
    }

    /**
     * The skip label appears once the whole block plus one more line spacing fits above the bottom
     * edge.
     */
    public final void paintCredits() {
        getPoint.fillArea(0, 0, 240, 320, 0);
        for (int i = 0; i < creditsLines.length; i++) {
            getPoint.drawText(creditsLines[i], ScreenMetrics.charWidth,
                             creditsScroll +
                             i * (ScreenMetrics.lineHeight + 4), 0xffffff);
        }
        if (creditsScroll < 320 - (creditsLines.length + 1) *
             (ScreenMetrics.lineHeight + 4)) {
            getPoint.drawText("跳过",
                             240 - (ScreenMetrics.charWidth * 2 + 4),
                             320 - (ScreenMetrics.lineHeight + 4), 0xffffff);
        }
    }

    /**
     * Example with 10 lines and a line height of 16 (a step of 20): back skips once creditsScroll
     * is below 320 - 220 = 100, and the credits end on their own below -200, when the last line
     * has left the top. Ending drops the lines and, when creditsFromMenu is set, switches to the
     * thanks screen.
     */
    public final void updateCredits() {
        boolean finished = false;
        creditsScroll -= 2;
        if (creditsScroll < -(creditsLines.length * (ScreenMetrics.lineHeight + 4))) {
            finished = true;
        }
        if (isKeyPressed(0x40) && creditsScroll <
            320 - (creditsLines.length + 1) * (ScreenMetrics.lineHeight + 4)) {
            finished = true;
        }
        if (finished) {
            creditsActive = false;
            creditsLines   = null;
            if (creditsFromMenu) {
                creditsFromMenu = false;
                switchScreen(16, true);
            }
        }
    }

    /**
     * statsArr is passed as the color, so updateThanks controls the fade.
     */
    public final void paintThanks() {
        getPoint.fillArea(0, 0, 240, 320, 0);
        getPoint.drawColoredString(getPoint.graphics, thanksText, (240 - getPoint.stringWidth(thanksText)) / 2,
                         160 - ScreenMetrics.lineHeight / 2, statsArr);
    }

    /**
     * The gray rises by 5 per frame, passes 255 on frame 52 (260) and is clamped. It then falls by
     * 5 per frame, goes below 0 on frame 52 of the fade-out (-5), is clamped, and the main menu
     * opens.
     */
    public final void updateThanks() {
        if (statsPhase == 0) {
            GameCanvas.statsArr[2] += 5;
            GameCanvas.statsArr[1] = GameCanvas.statsArr[2];
            GameCanvas.statsArr[0] = GameCanvas.statsArr[2];
            if (GameCanvas.statsArr[0] > 255) {
                GameCanvas.statsArr[0] = 255;
                GameCanvas.statsArr[1] = 255;
                GameCanvas.statsArr[2] = 255;
                statsPhase     = 1;
            }
        } else if (statsPhase == 1) {
            GameCanvas.statsArr[2] -= 5;
            GameCanvas.statsArr[1] = GameCanvas.statsArr[2];
            GameCanvas.statsArr[0] = GameCanvas.statsArr[2];
            if (GameCanvas.statsArr[0] < 0) {
                GameCanvas.statsArr[0] = 0;
                GameCanvas.statsArr[1] = 0;
                GameCanvas.statsArr[2] = 0;
                switchScreen(3, true);
            }
        }
    }

    /**
     * Draws straight through Graphics in white rather than through the text helper.
     */
    public final void paintPaused() {
        overlaySprite.paint(getPoint.graphics);
        drawSpriteBackground(overlaySprite);
        getPoint.graphics.setColor(0xffffff);
        getPoint.graphics.drawString(pausedText, (240 -
                                      getPoint.stringWidth(pausedText)) / 2,
                                      160 - (ScreenMetrics.lineHeight +
                                             ScreenMetrics.lineHeight / 2), 0);
        getPoint.graphics.drawString(pressRightSoftText, (240 -
                                              getPoint.stringWidth(pressRightSoftText)) /
                                      2,
                                      160 + ScreenMetrics.lineHeight / 2,
                                      0);
    }

    /**
     * Back pops to the covered screen, which the push kept loaded, and restores sound state 2.
     */
    public final void updatePaused() {
        if (isKeyPressed(0x40) || isKeyPressed(0x80)) {
            popScreen(true, true, false);
            getPoint.setSoundState(2);
        }
    }

    /**
     * The bar is a 172 by 2 region of the loading image at y 288. One to three dots cycle after
     * the text, adding one every three frames (frameCounter % 9 / 3 + 1).
     */
    public final void paintLoading() {
        getPoint.fillArea(0, 0, 240, 320, 0);
        getPoint.drawImagePart(introImage, 0, 0, 172, 2, 0, loadingBarX, 288);
        getPoint.drawText(loadingText,
                         (240 - getPoint.stringWidth(loadingText)) / 2,
                         288 - (ScreenMetrics.lineHeight + ScreenMetrics.lineHeight / 2),
                         0xffffff);
        for (int i = 0; i < frameCounter % 9 / 3 + 1; i++) {
            getPoint.drawText(".",
                             (240 - getPoint.stringWidth(loadingText)) / 2 + 3 +
                             ScreenMetrics.charWidth * 3 +
                             i * 5, 288 -
                             (ScreenMetrics.lineHeight + ScreenMetrics.lineHeight / 3), 0xffffff);
        }
    }

    /**
     * Two trigger points must be hit exactly. From -172 in steps of 4, x reaches -100 after 18
     * frames in skippable mode and -40 after 33 frames otherwise. Changing the start or the step
     * can skip the trigger, and the next screen would never load.
     */
    public final static void updateLoading() {
        loadingBarX += loadingBarSpeed;
        // the next screen is loaded on a separate thread while the loading bar moves
        if ((introSkippable && loadingBarX == -100) ||
            (!introSkippable && loadingBarX == -40)) {
            // The loader thread switches with setId false, so screenId stays 4 and this method
            // keeps running every frame while the target screen builds its resources.
            new Thread() {
                     public final void run() {
                         try {
                             nextScreenLoaded = false;
                             GameCanvas.switchScreen(nextScreenId, false);
                             nextScreenLoaded = true;
                             loadingBarSpeed = 6;
                         } catch (Exception ex) {
                         }
                     }
                 }.start();
        } else if (loadingBarX >= 240 ||
                   (introSkippable && nextScreenLoaded)) {
            // When the bar is past the right edge and the load is done, the target becomes current
            // and the bar resets. If the load is not done, the bar is held at 240 and this branch
            // repeats every frame until nextScreenLoaded is set. In skippable mode the switch
            // happens as soon as loading finishes.
            if (nextScreenLoaded) {
                loadingBarX        = 0;
                loadingBarSpeed = 4;
                // Set directly instead of through changeScreen, because enterScreen for the target
                // has already run on the loader thread.
                screenId    = nextScreenId;
                getPoint.freeImage(0);
            } else {
                loadingBarX = 240;
            }
        }
    }

    /**
     * Reads data.dat in a fixed order: a text table, then the scene tables, item data, upgrade
     * costs, two frame tables and a value table. Each table starts with its sizes as bytes. Sizes
     * masked with 0xff range from 0 to 255, while unmasked sizes are signed, so only 0 to 127 fit
     * there. The reads must match the file exactly; an exception stops reading and leaves the
     * later tables unset, and the stream is closed in every case.
     */
    public static final void loadData() {
        getPoint.input = getPoint.openResource("/dat/data.dat");
        try {
            int length = getPoint.input.readByte();
            dataTexts = new String[length];
            for (int j = 0; j < dataTexts.length; j++) {
                dataTexts[j] = getPoint.input.readUTF();
            }
        } catch (IOException e) {}
        try {
            GameWorld.sceneIds = new byte[getPoint.input.readByte() & 0xff];
            getPoint.input.read(GameWorld.sceneIds);
            GameWorld.sceneGrid = new byte[getPoint.input.readByte() & 0xff][getPoint
                                    .input.readByte()];
            for (int i = 0; i < GameWorld.sceneGrid.length; i++) {
                getPoint.input.read(GameWorld.sceneGrid[i]);
            }
            GameWorld.sceneObjects = new byte[getPoint.input.readByte() & 0xff][][];
            for (int i = 0; i < GameWorld.sceneObjects.length; i++) {
                GameWorld.sceneObjects[i] = new byte[getPoint.input.readByte()][5];
                for (int j = 0; j < GameWorld.sceneObjects[i].length; j++) {
                    getPoint.input.read(GameWorld.sceneObjects[i][j]);
                }
            }
            GameWorld.sceneLinks = new byte[getPoint.input.readByte() & 0xff][getPoint
                                     .input.readByte()];
            for (int i = 0; i < GameWorld.sceneLinks.length; i++) {
                getPoint.input.read(GameWorld.sceneLinks[i]);
            }
            GameWorld.sceneGroups = new byte[getPoint.input.readByte()][];
            for (int i = 0; i < GameWorld.sceneGroups.length; i++) {
                GameWorld.sceneGroups[i] = new byte[getPoint.input.readByte()];
                getPoint.input.read(GameWorld.sceneGroups[i]);
            }
            GameWorld.sceneFlags = new byte[getPoint.input.readByte() & 0xff][getPoint
                                    .input.readByte() & 0xff];
            for (int i = 0; i < GameWorld.sceneFlags.length; i++) {
                getPoint.input.read(GameWorld.sceneFlags[i]);
            }
            GameWorld.sceneValues = new short[getPoint.input.readByte()][getPoint
                                   .input.readByte()];
            for (int j = 0; j < GameWorld.sceneValues.length; j++) {
                for (int i = 0; i < GameWorld.sceneValues[j].length; i++) {
                    GameWorld.sceneValues[j][i] = getPoint.input.readShort();
                }
            }
            GameWorld.sceneParams = new int[getPoint.input.readByte()][getPoint
                                 .input.readByte()];
            for (int j = 0; j < GameWorld.sceneParams.length; j++) {
                for (int i = 0; i < GameWorld.sceneParams[j].length; i++) {
                    GameWorld.sceneParams[j][i] = getPoint.input.readInt();
                }
            }
            GameWorld.itemNames = new String[getPoint.input.readByte()];
            GameWorld.itemKinds  = new byte[GameWorld.itemNames.length];
            GameWorld.itemValues  = new short[GameWorld.itemNames.length];
            GameWorld.forgeJade  = new byte[GameWorld.itemNames.length];
            GameWorld.forgePrices  = new short[GameWorld.itemNames.length];
            GameWorld.itemPrices = new short[GameWorld.itemNames.length];
            for (int k = 0; k < GameWorld.itemNames.length; k++) {
                GameWorld.itemNames[k]  = getPoint.input.readUTF();
                GameWorld.itemKinds[k]  = getPoint.input.readByte();
                GameWorld.itemValues[k]  = getPoint.input.readShort();
                GameWorld.forgeJade[k]  = getPoint.input.readByte();
                GameWorld.forgePrices[k]   = getPoint.input.readShort();
                // Prices are stored as one unsigned byte counting hundreds, so a stored 12 becomes
                // 1200.
                GameWorld.itemPrices[k] = (short) ((getPoint.input.readByte() & 0xff) * 100);
            }
            GameWorld.upgradeCosts = new short[getPoint.input.readByte()][getPoint
                                   .input.readByte()];
            for (int k = 0; k < GameWorld.upgradeCosts.length; k++) {
                for (int i = 0; i < GameWorld.upgradeCosts[k].length; i++) {
                    GameWorld.upgradeCosts[k][i] = getPoint.input.readShort();
                }
            }
            GameWorld.animFrames = new byte[getPoint.input.readByte() & 0xff][getPoint
                                    .input.readByte() & 0xff];
            for (int i = 0; i < GameWorld.animFrames.length; i++) {
                getPoint.input.read(GameWorld.animFrames[i]);
            }
            GameWorld.effectFrames = new byte[getPoint.input.readByte() & 0xff][getPoint
                                    .input.readByte() & 0xff];
            for (int i = 0; i < GameWorld.effectFrames.length; i++) {
                getPoint.input.read(GameWorld.effectFrames[i]);
            }
            // This table's count is a short, followed by that many ints, which go to ValueTable.
            int[] enemies = new int[getPoint.input.readShort()];

            for (int m = 0; m < enemies.length; m++) {
                enemies[m] =  getPoint.input.readInt();
            }
            ValueTable.setValues(enemies);
        } catch (Exception ex) {}

        try {
            getPoint.input.close();
            getPoint.input = null;
        } catch (IOException ea) {}
    }
    
    /**
     * First picks the list, the detail line and three stat lines by shopMode. Then it draws the
     * panel, up to five list rows, the money, the detail lines, the arrows and any popup.
     */
    public final void paintEquip() {
        int textColor           = 0;
        int refineLevel           = 0;
        int itemId             = 0;
        int[] itemData    = null;
        int[] prices     = null;
        int[] amounts       = null;
        String itemName     = null;
        String firstStat  = null;
        String secondStat      = null;
        String thirdStat   = null;
        String costText = null;
        int    compareView = 0;
        
        switch (shopMode) {
            case 0: //武器
            case 4:
            case 5:
                textColor     = 0xff0000;
                refineLevel     = GameWorld.player.weaponRefine;
                itemData  = GameWorld.player.weapons[0];
                prices      = GameWorld.player.weapons[1];
                // Weapon pages list the player's weapons. The detail line shows the attack value
                // of entry shopItemCount - 1 and the crit rate.
                itemName   = (new StringBuffer()).append(attackPowerStat).append(GameWorld.itemValues[itemData[shopItemCount - 1]]).append("  ").append(critRateLabel).append(GameWorld.player.critRate).toString();
                break;
            case 1: //防具
            case 6:
            case 7:
                textColor = 0xff0000;
                refineLevel = GameWorld.player.armorRefine;
                itemData        = GameWorld.player.armors[0];
                prices         = GameWorld.player.armors[1];
                // Armor pages show the defense value and the HP bonus, 20 per armorHpLevel.
                itemName = (new StringBuffer()).append(defensePowerStat).append(GameWorld.itemValues[itemData[shopItemCount - 1]]).append("  体力+").append(GameWorld.player.armorHpLevel * 20).toString();
                break;
            case 2:
                textColor = 0xff0000;
                itemData        = GameWorld.player.items[0];
                prices        = GameWorld.player.items[1];
                itemId         = itemData[shopSelIndex];
                break;
            case 3:
                textColor = 0xff0000;
                itemData        = shopItemIds[0];
                amounts         = shopItemIds[1];
                prices         = shopItemCosts;
                itemId        = itemData[shopSelIndex];
                break;
            default:
                break;
        }
        // On the item and store pages, the detail line describes the selected item by id. Ids 14
        // and 15 show their HP restore and 16 and 17 their MP restore from itemValues, and unknown
        // ids show an empty line.
        if (shopMode == 2 || shopMode == 3) {
            if (itemId == 20) itemName = forgeWeaponNeedText;
            else if (itemId == 21) itemName = forgeArmorNeedText;
            else if (itemId == 22) itemName = forgeAbilityText;
            else if (itemId == 23) itemName = unlockKeyText;
            else if (itemId == 25) itemName = redBarrierText;
            else if (itemId == 24) itemName = blueBarrierText;
            else if (itemId == 26) itemName = windCrystalText;
            else if (itemId == 27) itemName = iceCrystalText;
            else if (itemId == 28) itemName = earthCrystalText;
            else if (itemId == 29) itemName = fireCrystalText;
            else if (itemId == 30) itemName = new StringBuffer().append(hpLimitText).append(add100Text).toString();
            else if (itemId == 31) itemName = new StringBuffer().append(mpLimitText).append(add100Text).toString();
            else if (itemId == 33) itemName = upgrade5Text;
            else if (itemId == 34) itemName = upgrade1Text;
            else if (itemId == 32) itemName = getUltimateText;
            else if (itemId == 35) itemName = exchangeText;
            else if (itemId >= 14 && itemId <= 15) itemName = new StringBuffer().append(hpRecoverLabel).append(GameWorld.itemValues[itemId]).toString();
            else if (itemId >= 16 && itemId <= 17) itemName = new StringBuffer().append(mpRecoverLabel).append(GameWorld.itemValues[itemId]).toString();
            else itemName = "";
        }

        // Forge view, used while a higher tier exists. It compares the current tier itemData[0]
        // with itemData[0] + 1, then shows the jade owned against the jade needed and the forge
        // price. compareView switches the details to centered text and icons.
        if ((shopMode == 4 && GameWorld.player.weapons[0][0] < Player.LAST_WEAPON) ||
            (shopMode == 6 && GameWorld.player.armors[0][0] < Player.LAST_ARMOR)) {
            firstStat  = (new StringBuffer())
                             .append(GameWorld.itemNames[itemData[0]])
                             .append((shopMode == 4 ? attackTag : defenseTag))
                             .append(GameWorld.itemValues[itemData[0]]).toString();
            secondStat      = (new StringBuffer())
                             .append(GameWorld.itemNames[itemData[0] + 1])
                             .append((shopMode == 4 ? attackTag : defenseTag))
                             .append(GameWorld.itemValues[itemData[0] + 1]).toString();
            thirdStat   = (new StringBuffer())
                             .append((shopMode == 4
                                          ? GameWorld.player.swordJade
                                          : GameWorld.player.armorJade))
                             .append("/")
                             .append(GameWorld.forgeJade[itemData[0]]).toString();
            costText = (new StringBuffer())
                              .append(costLabel).append(GameWorld.forgePrices[itemData[0]])
                              .toString();
            compareView = 1;
        } else if ((shopMode == 5 && GameWorld.player.weaponRefine < GameWorld.upgradeCosts.length) ||
                   (shopMode == 7 && GameWorld.player.armorRefine < GameWorld.upgradeCosts.length)) {
            // Refine view, used while upgradeCosts rows remain. At refine level 2 with crit rate
            // 10, the lines compare level 2 with crit 10 against level 3 with crit 13, then show
            // the purple jade owned against upgradeCosts[2][0] and the price upgradeCosts[2][1].
            // Armor shows the HP bonus instead, 20 per level.
            int level       = shopMode == 5 ? GameWorld.player.weaponRefine : GameWorld.player.armorRefine;
            firstStat  = (new StringBuffer())
                             .append(level)
                             .append(levelSuffix)
                             .append((shopMode == 5
                                          ? burstTag
                                          : strengthTag))
                             .append((shopMode == 5
                                          ? GameWorld.player.critRate
                                          : GameWorld.player.armorHpLevel * 20))
                             .toString();
            secondStat      = (new StringBuffer())
                             .append((level + 1))
                             .append(levelSuffix)
                             .append((shopMode == 5
                                          ? burstTag
                                          : strengthTag))
                             .append((shopMode == 5
                                          ? GameWorld.player.critRate + 3
                                          : (GameWorld.player.armorHpLevel +
                                             1) * 20))
                             .toString();
            thirdStat   = (new StringBuffer())
                             .append(GameWorld.player.purpleJade)
                             .append("/")
                             .append(GameWorld.upgradeCosts[level][0]).toString();
            costText = (new StringBuffer())
                              .append(costLabel)
                              .append(GameWorld.upgradeCosts[level][1]).toString();
            compareView = 1;
        } else if (shopMode == 2) {
            // The owned-items page shows level + 1 and current against maximum HP and MP. The
            // other pages show level + 1, attack and defense.
            firstStat = (new StringBuffer())
                             .append(levelTag)
                             .append((GameWorld.player.level + 1)).toString();
            secondStat = (new StringBuffer())
                             .append(hpStat)
                             .append(GameWorld.player.hp)
                             .append("/")
                             .append(GameWorld.player.maxHp).toString();
            thirdStat      = (new StringBuffer())
                             .append(spStat)
                             .append(GameWorld.player.mp)
                             .append("/")
                             .append(GameWorld.player.maxMp).toString();
        } else {
            firstStat = (new StringBuffer())
                    .append(levelTag)
                    .append((GameWorld.player.level + 1)).toString();
            secondStat = (new StringBuffer())
                    .append(attackStat)
                    .append(GameWorld.player.attack).toString();
            thirdStat      = (new StringBuffer())
                    .append(defenseStat)
                    .append(GameWorld.player.defense).toString();
        }
        equipSprite.paint(getPoint.graphics);
        drawSpriteBackground(equipSprite);
        // On list pages the highlight marks the selected visible slot. On forge and refine pages
        // it marks list row shopItemCount - 1.
        if (shopItemCount != 0) {
           //选中框
           if (shopMode < 4) {
                getPoint.fillArea(layoutRects[0][shopSelCol * 4 + 0],
                                 layoutRects[0][shopSelCol * 4 + 1],
                                 layoutRects[0][shopSelCol * 4 + 2],
                                 layoutRects[0][shopSelCol * 4 + 3],
                                 0xffde76);
            } else {
                getPoint.fillArea(layoutRects[0][(shopItemCount -
                                                  1) * 4 + 0],
                                 layoutRects[0][(shopItemCount -
                                                  1) * 4 + 1],
                                 layoutRects[0][(shopItemCount -
                                                  1) * 4 + 2],
                                 layoutRects[0][(shopItemCount -
                                                  1) * 4 + 3],
                                 0x986033);
            }
        }
        //画选项
        for (int i = 0, index; i < (itemData.length >= 5 ? 5 : itemData.length); i++) {
            // Rows show up to five entries from scroll offset shopSelRow, and entries at or below
            // -1 leave their row empty. The icon sits at one ninth of the row width, the name is
            // centered in the middle third, and the price or equipped state is centered in the
            // right third.
            index = shopSelRow + i;
            if (itemData[index] <= -1) {
                continue;
            }
            String itemNameText = (new StringBuffer())
                                    .append((refineLevel <= 0
                                                  ? ""
                                                  : "+" +
                                                    refineLevel))
                                    .append(GameWorld.itemNames[itemData[index]])
                                    .append((amounts == null ||
                                                   amounts[index] <=
                                                   1 ? ""
                                                     : "*" +
                                                    amounts[index])).toString();
            // Gear rows mark the equipped entry by a 0 in row 1 of the player's array. Item 35
            // shows a fixed label instead of a price.
            String itemCostText = (shopMode == 2 ||
                                   shopMode == 3 ? (itemData[index] == 35 ? twoYuanLabel : Integer.toString(prices[index]))
                                    : (prices[index] ==
                                           0 ? equippedLabel
                                             : unequippedLabel));

            getPoint.drawText(itemNameText,
                             layoutRects[0][i * 4 + 0] +
                             layoutRects[0][i * 4 + 2] / 3 +
                             (layoutRects[0][i * 4 + 2] / 3 -
                              getPoint.stringWidth(itemNameText)) / 2,
                             layoutRects[0][i * 4 + 1] +
                             (layoutRects[0][i * 4 + 3] -
                              ScreenMetrics.lineHeight) / 2, textColor);
            getPoint.drawText(itemCostText,
                             layoutRects[0][i * 4 + 0] +
                             layoutRects[0][i * 4 + 2] / 3 * 2 +
                             (layoutRects[0][i * 4 + 2] / 3 -
                              getPoint.stringWidth(itemCostText)) / 2,
                             layoutRects[0][i * 4 + 1] +
                             (layoutRects[0][i * 4 + 3] -
                              ScreenMetrics.lineHeight) / 2, textColor);
            // Icon actions follow the item ids, except for ids 30 to 35, which map to their own
            // actions.
            if (itemData[index] == 30) {
                itemIconSprite.setAction(15);
            } else if (itemData[index] == 31) {
                itemIconSprite.setAction(17);
            } else if (itemData[index] == 32) {
                itemIconSprite.setAction(6);
            } else if (itemData[index] == 33) {
                itemIconSprite.setAction(30);
            } else if (itemData[index] == 34) {
                itemIconSprite.setAction(31);          
            } else if (itemData[index] == 35) {
                itemIconSprite.setAction(19);
            } else {
                itemIconSprite.setAction(itemData[index]);
            }
            itemIconSprite.setPosition(layoutRects[0][i * 4 + 0] +
                               layoutRects[0][i * 4 + 2] / 3 / 3,
                               layoutRects[0][i * 4 + 1] +
                               layoutRects[0][i * 4 + 3] / 2);
            itemIconSprite.paint(getPoint.graphics);
        }
        getPoint.drawNumber(12, GameWorld.player.money, 1, layoutRects[3][0],
                         layoutRects[3][1], layoutRects[3][2],
                         layoutRects[3][3], 0, 0, 6, 9, 1);
        getPoint.drawText(itemName,
                         layoutRects[1][0] +
                         (layoutRects[1][2] -
                          getPoint.stringWidth(itemName)) / 2,
                         layoutRects[1][1] +
                         (layoutRects[1][3] - ScreenMetrics.lineHeight) /
                         2, 0xffffff);
        getPoint.drawText(firstStat,
                         (compareView != 0
                              ? layoutRects[2][0] +
                                (layoutRects[2][2] -
                                 getPoint.stringWidth(firstStat)) / 2
                              : layoutRects[2][0]),
                         layoutRects[2][1] +
                         (layoutRects[2][3] - ScreenMetrics.lineHeight) /
                         2, 0xffffff);
        getPoint.drawText(secondStat,
                         (compareView != 0
                              ? layoutRects[2][4] +
                                (layoutRects[2][6] -
                                 getPoint.stringWidth(secondStat)) / 2
                              : layoutRects[2][4]),
                         layoutRects[2][5] +
                         (layoutRects[2][7] - ScreenMetrics.lineHeight) /
                         2, 0xffffff);
        if (compareView == 0) {
            getPoint.drawText(thirdStat, layoutRects[2][8],
                             layoutRects[2][9] +
                             (layoutRects[2][11] -
                              ScreenMetrics.lineHeight) / 2, 0xffffff);
        } else {
            getPoint.drawText(thirdStat,
                             layoutRects[2][16] +
                             (layoutRects[2][18] -
                              getPoint.stringWidth(thirdStat)) / 2,
                             layoutRects[2][17] +
                             (layoutRects[2][19] -
                              ScreenMetrics.lineHeight) / 2, 0xffffff);
            getPoint.drawText(costText,
                             layoutRects[2][20] +
                             (layoutRects[2][22] -
                              getPoint.stringWidth(costText)) / 2,
                             layoutRects[2][21] +
                             (layoutRects[2][23] -
                              ScreenMetrics.lineHeight) / 2, 0xffffff);
            // Two icons go in rectangles 2 and 3 of list 2: the current and the next tier on forge
            // pages, and the same item twice on refine pages.
            for (int i = 0; i < 2; i++) {
                itemIconSprite.setAction(itemData[0] + (shopMode != 4 && shopMode != 6 ? 0 : i));
                itemIconSprite.setPosition(layoutRects[2][(2 + i) * 4 + 0] +
                                   layoutRects[2][(2 + i) * 4 + 2] / 2,
                                   layoutRects[2][(2 + i) * 4 + 1] +
                                   layoutRects[2][(2 + i) * 4 + 3] / 2);
                itemIconSprite.paint(getPoint.graphics);
            }
        }
        // On list pages the arrows come from the selected slot's rectangle. The up arrow is hidden
        // at the first entry, the down arrow at the last entry or when the list is empty, and gear
        // pages show all four arrows.
        if (shopMode == 2 || shopMode == 3) {
            int hiddenArrow = -1;
            if (shopSelIndex != 0 &&
                shopSelIndex != shopItemCount - 1) {
                hiddenArrow = -1;
            } else if (shopSelIndex == 0) {
                hiddenArrow = 0;
            } else {
                hiddenArrow = 1;
            }
            drawArrows(equipSprite, shopSelCol, hiddenArrow, shopItemCount == 0 ? 1 : -1);
        } else {
            drawArrows(equipSprite, 0, -1, -1);
        }
        if (popupText != null) {
            // The popup panel is drawn with action 13, and then the previous action is restored so
            // that the page layout stays unchanged.
            short savedAction = equipSprite.action;
            equipSprite.setAction(13);
            equipSprite.readRects(Entity.rects, 4);
            equipSprite.paint(getPoint.graphics);
            equipSprite.setAction(savedAction);
            getPoint.drawText(popupText, Entity.rects[0] +
                             (Entity.rects[2] -
                              getPoint.stringWidth(popupText)) / 2,
                             Entity.rects[1] +
                             (Entity.rects[3] - ScreenMetrics.lineHeight) / 2,
                             0xffffff);
        }
        // The effect is drawn over the selected item on list pages and over the second list row on
        // gear pages. When advance reports the end, the step resets and the effect stops.
        if (popupActive) {
            if (shopMode == 2 || shopMode == 3) {
                equipSprite.readRects(Entity.rects, 0);
                GameWorld.effectSprite.setPosition(Entity.rects[0] + Entity.rects[2] / 2,
                                       Entity.rects[1] + Entity.rects[3]);
            } else {
                GameWorld.effectSprite.setPosition(layoutRects[0][4] +
                                       layoutRects[0][6] / 3 / 3,
                                       layoutRects[0][5] +
                                       layoutRects[0][7] / 2);
            }
            GameWorld.effectSprite.paint(getPoint.graphics);
            if (GameWorld.effectSprite.advance(false)) {
                GameWorld.effectSprite.setStep(0);
                popupActive = false;
            }
        }
    }

    /**
     * Every movement key first closes a plain popup and does nothing else. Up returns from a gear
     * page to the weapon or armor list, and on lists it moves the highlight up, scrolling once the
     * highlight is in the top slot.
     */
    public final void updateEquip() {
        if (isKeyPressed(0x1001)) {
            if (popupText != null) {
                clearPopup();
                return;
            }
            if (shopMode >= 4) {
                if (shopMode == 4 || shopMode == 5) {
                    shopMode = 0;
                    refreshShopItems();
                    return;
                }
                if (shopMode == 6 || shopMode == 7) {
                    shopMode = 1;
                    refreshShopItems();
                    return;
                }
            } else {
                // Example: on a 7-entry list scrolled by 2 with the highlight in slot 0, up lowers
                // shopSelRow to 1, which gives index 1.
                if (shopSelIndex > 0) {
                    if (shopSelCol > 0) {
                        shopSelCol--;
                    } else {
                        shopSelRow--;
                    }
                    shopSelIndex = shopSelCol + shopSelRow;
                    return;
                }
            }
        } else if (isKeyPressed(0x40002)) {
            if (popupText != null) {
                clearPopup();
                return;
            }
            // Down moves the highlight as far as slot 4 and then scrolls, so from index 4 (slot 4,
            // offset 0) it goes to offset 1 and index 5. At the end of the weapon or armor list,
            // it opens the forge page, or the refine page once the last tier is reached.
            if (shopSelIndex + 1 < shopItemCount) {
                if (shopSelCol >= 4) {
                    shopSelRow++;
                } else {
                    shopSelCol++;
                }
                shopSelIndex = shopSelCol + shopSelRow;
                return;
            } else if (shopMode == 0) {
                shopMode = GameWorld.player.weapons[0][0] < Player.LAST_WEAPON ? 4 : 5;
                refreshShopItems();
                return;
            } else if (shopMode == 1) {
                shopMode = GameWorld.player.armors[0][0] < Player.LAST_ARMOR ? 6 : 7;
                refreshShopItems();
                return;
            }
        } else if (isKeyPressed(0x4004)) {
            if (popupText != null) {
                clearPopup(); return;
            }
            // On gear pages, left and right switch between the forge and refine pages of the same
            // gear (4 and 5, 6 and 7). On lists they cycle pages 0 to 3 with wrapping and stop any
            // playing effect.
            if (shopMode >= 4) {
                if (shopMode == 5 || shopMode == 7) {
                    shopMode--;
                }
                refreshShopItems();
                return;
            } else {
                shopMode--;
                if (shopMode < 0) {
                    shopMode = 3;
                }
                refreshShopItems();
                setPopupActive(false);
            }
        } else if (isKeyPressed(0x10008)) {
            if (popupText != null) {
                clearPopup();
                return;
            }
            if (shopMode >= 4) {
                if (shopMode == 4 || shopMode == 6) {
                    shopMode++;
                }
                refreshShopItems();
                return;
            } else {
                shopMode++;
                if (shopMode >= 4) {
                    shopMode = 0;
                }
                refreshShopItems();
                setPopupActive(false);
            }
        } else if (isKeyPressed(0x8010) || isKeyPressed(0x20)) {
            // Confirm first closes a plain popup. A confirmation popup (mode 1) stays open and is
            // handled by the store case below.
            if (popupText != null && popupMode == 0) {
                clearPopup();
                return;
            }
            switch (shopMode) {
                case 0:
                    shopMode = GameWorld.player.weapons[0][0] < Player.LAST_WEAPON ? 4 : 5;
                    refreshShopItems();
                    break;
                case 1:
                    shopMode =
                        GameWorld.player.armors[0][0] < Player.LAST_ARMOR ? 6 : 7;
                    refreshShopItems();
                    break;
                case 2: {
                    boolean used = false;
                    // Only ids 14 to 17 can be used. HP bottles add to hp and MP bottles to mp,
                    // both clamped to their maximum. When useItem returns true, the visible count
                    // drops by one, and the selection returns to the top if it now lies past the
                    // end.
                    if (GameWorld.player.items[0][shopSelIndex] >= 14 && GameWorld.player.items[0][shopSelIndex] <= 17) {
                        switch (GameWorld.player.items[0][shopSelIndex]) {
                            case 14:
                                setPopupText((new StringBuffer())
                                                   .append(usedLabel)
                                                   .append(smallBloodBottle)
                                                   .toString(), 0);
                                GameWorld.player.hp += GameWorld.itemValues[GameWorld.player.items[0][shopSelIndex]];
                                break;
                            case 15:
                                setPopupText((new StringBuffer())
                                                   .append(usedLabel)
                                                   .append(bigBloodBottle)
                                                   .toString(), 0);
                                GameWorld.player.hp += GameWorld.itemValues[GameWorld.player.items[0][shopSelIndex]];
                                break;
                            case 16:
                                setPopupText((new StringBuffer())
                                                   .append(usedLabel)
                                                   .append(smallMagicBottle)
                                                   .toString(), 0);
                                GameWorld.player.mp += GameWorld.itemValues[GameWorld.player.items[0][shopSelIndex]];
                                break;
                            case 17:
                                setPopupText((new StringBuffer())
                                                   .append(usedLabel)
                                                   .append(bigMagicBottle)
                                                   .toString(), 0);
                                GameWorld.player.mp += GameWorld.itemValues[GameWorld.player.items[0][shopSelIndex]];
                                break;
                            default:
                                break;
                        }
                        GameWorld.player.hp = GameWorld.player.hp > GameWorld.player.maxHp
                                               ? GameWorld.player.maxHp
                                               : GameWorld.player.hp;
                        GameWorld.player.mp =
                            GameWorld.player.mp > GameWorld.player.maxMp ? GameWorld.player.maxMp : GameWorld.player.mp;
                        used = true;
                    } else if (shopItemCount > 0) {
                        setPopupText(cannotUseText, 0);
                    }
                    if (used && GameWorld.player.useItem(GameWorld.player.items[0][shopSelIndex],
                                                               1)) {
                        shopItemCount--;
                        if (shopSelIndex >= shopItemCount &&
                            shopSelIndex > 0) {
                            shopSelIndex = 0;
                            shopSelRow = 0;
                            shopSelCol = 0;
                        }
                    }
                    break;
                }
                case 3:
                    // Second confirm on a store item while the confirmation is open. It carries
                    // out the purchase and replaces the popup with a plain result message; the
                    // money was checked on the first press.
                    if (popupText != null) {
                        // Ultimate gear is paid for, the store switches to the maxed list with
                        // rebuilt prices and the selection at the top, and then the gear is
                        // unlocked.
                        if (shopItemIds[0][shopSelIndex] == 32) { //终极武器 & 防具
                            GameWorld.player.money -= shopItemCosts[shopSelIndex];
                            shopItemIds = equipItemIdsAlt;
                            shopSelIndex = 0;
                            shopSelRow = 0;
                            shopSelCol = 0;
                            shopItemCount = shopItemIds[0].length;
                            shopItemCosts = new int[shopItemIds[0].length];
                            for (int idx = 0; idx < shopItemCosts.length; idx++) {
                                shopItemCosts[idx] = GameWorld.itemPrices[shopItemIds[0][idx]];
                            }
                            GameWorld.player.unlockUltimateGear();
                            setPopupText(equipUpgradeOkText, 0);
                        } else if (shopItemIds[0][shopSelIndex] == 33) {//人物等级
                            // The level and special upgrades check their limits again, and at a
                            // limit they show the message without charging. The level upgrade adds
                            // 5 levels up to MAX_LEVEL, and the special level goes up to 2.
                            if (GameWorld.player.level >= Player.MAX_LEVEL) {
                                setPopupText(charLimitText,
                                                   0);
                            } else {
                                setPopupActive(true);
                                GameWorld.player.addLevels(5);
                                setPopupText(charUpgradeText,
                                                   0);
                                GameWorld.player.money -= shopItemCosts[shopSelIndex];
                            }
                        } else if (shopItemIds[0][shopSelIndex] == 34) { //必杀
                            if (GameWorld.player.specialLevel >= 2) {
                                setPopupText(killLimitText,
                                                   0);
                            } else {
                                setPopupActive(true);
                                GameWorld.player.specialLevel++;
                                setPopupText(killUpgradeText,
                                                   0);
                                GameWorld.player.money -= shopItemCosts[shopSelIndex];
                            }
                        } else if (shopItemIds[0][shopSelIndex] == 30) { //HP
                            // The HP and MP limit items add 100 to the current value and count one
                            // upgrade before updateStats runs.
                            GameWorld.player.hp += 100;
                            GameWorld.player.hpUpgrades++;
                            GameWorld.player.updateStats(false);
                            setPopupText((new StringBuffer())
                                               .append(hpLimitText)
                                               .append(doneWord)
                                               .append(add100Text)
                                               .toString(), 0);
                            GameWorld.player.money -= shopItemCosts[shopSelIndex];
                        } else if (shopItemIds[0][shopSelIndex] == 31) { //MP
                            GameWorld.player.mp += 100;
                            GameWorld.player.mpUpgrades++;
                            GameWorld.player.updateStats(false);
                            setPopupText((new StringBuffer())
                                               .append(mpLimitText)
                                               .append(doneWord)
                                               .append(add100Text)
                                               .toString(), 0);
                            GameWorld.player.money -= shopItemCosts[shopSelIndex];
                        } else {
                              setPopupText(buySuccessText, 0);
                              GameWorld.player.addItem(shopItemIds[0][shopSelIndex],
                                               shopItemIds[1][shopSelIndex]);
                              GameWorld.player.sortItems();
                              GameWorld.player.money -= shopItemCosts[shopSelIndex];
                        }
                    } else {
                        // First confirm. Limits are checked first, and item 35 opens purchase
                        // dialog kind 1 instead of a price check. Otherwise the money decides
                        // between the confirmation (mode 1) and the shortfall message.
                        if (shopItemIds[0][shopSelIndex] == 33 &&
                            GameWorld.player.level >= Player.MAX_LEVEL) {
                            setPopupText(charLimitText, 0);
                        } else if (shopItemIds[0][shopSelIndex] == 34 &&
                                   GameWorld.player.specialLevel >= 2) {
                            setPopupText(killLimitText, 0);
                        } else if (shopItemIds[0][shopSelIndex] == 35) {
                            dialogKind = 1;
                            pushScreenFull(17, true, false, true);
                        } else {
                            if (GameWorld.player.money >=
                                shopItemCosts[shopSelIndex]) {
                                setPopupText(confirmBuyText, 1);
                            } else {
                                setPopupText(notEnoughMoneyText,
                                                   0);
                            }
                        }
                    }
                    break;
                case 4:
                    // Forge. checkCost tests the money against forgePrices and the sword jade
                    // against forgeJade for the current tier. On success both are paid, the tier
                    // rises, the refine and crit levels restart at 0 and stats are recomputed.
                    // Reaching the last tier refreshes the page so that the sprite shows the maxed
                    // layout.
                    if (GameWorld.player.weapons[0][0] >= Player.LAST_WEAPON) {
                        setPopupText(alreadyTopGearText, 0);
                        break;
                    }
                    if (checkCost(GameWorld.player.weapons[0][0], Player.LAST_WEAPON, GameWorld.player.swordJade,
                                       GameWorld.forgeJade[GameWorld.player.weapons[0][0]],
                                       GameWorld.forgePrices[GameWorld.player.weapons[0][0]],
                                       notEnoughSwordJadeText)) {
                        GameWorld.player.money -= GameWorld.forgePrices[GameWorld.player.weapons[0][0]];
                        GameWorld.player.consumeItem(Player.SWORD_JADE,
                                          GameWorld.forgeJade[GameWorld.player.weapons[0][0]]);
                        GameWorld.player.weapons[0][0]++;
                        GameWorld.player.weaponRefine = 0;
                        GameWorld.player.weaponCritLevel = 0;
                        GameWorld.player.updateCrit();
                        GameWorld.player.updateStats(false);
                        setPopupActive(true);
                        if (GameWorld.player.weapons[0][0] == Player.LAST_WEAPON) {
                            refreshShopItems();
                        }
                    }
                    break;
                case 5:
                    // Refine. Row weaponRefine of upgradeCosts gives the jade needed, the price
                    // and the crit gained. With a row of {2, 500, 3}, 500 money and 2 purple jade,
                    // both are paid, weaponCritLevel gains 3 and weaponRefine rises by one.
                    if (GameWorld.player.weaponRefine >= GameWorld.upgradeCosts.length) {
                        setPopupText(alreadyTopGearText, 0);
                        break;
                    }
                    if (checkCost(GameWorld.player.weaponRefine, GameWorld.upgradeCosts.length,
                                       GameWorld.player.purpleJade,
                                       GameWorld.upgradeCosts[GameWorld.player.weaponRefine][0],
                                       GameWorld.upgradeCosts[GameWorld.player.weaponRefine][1],
                                       notEnoughPurpleJadeText)) {
                        GameWorld.player.money -= GameWorld.upgradeCosts[GameWorld.player.weaponRefine][1];
                        GameWorld.player.weaponCritLevel +=
                            GameWorld.upgradeCosts[GameWorld.player.weaponRefine][2];
                        GameWorld.player.consumeItem(Player.PURPLE_JADE, GameWorld.upgradeCosts[GameWorld.player.weaponRefine][0]);
                        GameWorld.player.weaponRefine++;
                        GameWorld.player.updateStats(false);
                        setPopupActive(true);
                        if (GameWorld.player.weaponRefine == GameWorld.upgradeCosts.length) {
                            refreshShopItems();
                        }
                    }
                    break;
                case 6:
                    // The armor forge and refine cases mirror the weapon cases, with armor jade
                    // and armorHpLevel in place of sword jade and weaponCritLevel.
                    if (GameWorld.player.armors[0][0] >= Player.LAST_ARMOR) {
                        setPopupText(alreadyTopGearText, 0);
                        break;
                    }
                    if (checkCost(GameWorld.player.armors[0][0], Player.LAST_ARMOR, GameWorld.player.armorJade,
                                       GameWorld.forgeJade[GameWorld.player.armors[0][0]],
                                       GameWorld.forgePrices[GameWorld.player.armors[0][0]],
                                       notEnoughArmorJadeText)) {
                        GameWorld.player.money -= GameWorld.forgePrices[GameWorld.player.armors[0][0]];
                        GameWorld.player.consumeItem(Player.ARMOR_JADE,
                                          GameWorld.forgeJade[GameWorld.player.armors[0][0]]);
                        GameWorld.player.armors[0][0]++;
                        GameWorld.player.armorRefine = 0;
                        GameWorld.player.armorHpLevel = 0;
                        GameWorld.player.updateStats(false);
                        setPopupActive(true);
                        if (GameWorld.player.armors[0][0] == Player.LAST_ARMOR) {
                            refreshShopItems();
                        }
                    }
                    break;
                case 7:
                    if (GameWorld.player.armorRefine >= GameWorld.upgradeCosts.length) {
                        setPopupText(alreadyTopGearText, 0);
                        break;
                    }
                    if (checkCost(GameWorld.player.armorRefine, GameWorld.upgradeCosts.length,
                                       GameWorld.player.purpleJade,
                                       GameWorld.upgradeCosts[GameWorld.player.armorRefine][0],
                                       GameWorld.upgradeCosts[GameWorld.player.armorRefine][1],
                                       notEnoughPurpleJadeText)) {
                        GameWorld.player.money -= GameWorld.upgradeCosts[GameWorld.player.armorRefine][1];
                        GameWorld.player.armorHpLevel +=
                            GameWorld.upgradeCosts[GameWorld.player.armorRefine][2];
                        GameWorld.player.consumeItem(Player.PURPLE_JADE, GameWorld.upgradeCosts[GameWorld.player.armorRefine][0]);
                        GameWorld.player.armorRefine++;
                        GameWorld.player.updateStats(false);
                        setPopupActive(true);
                        if (GameWorld.player.armorRefine == GameWorld.upgradeCosts.length) {
                            refreshShopItems();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (isKeyPressed(0x40) || isKeyPressed(0x80)) {
            // Back closes any popup, a confirmation included, and otherwise resumes the game
            // without rebuilding it.
            if (popupText != null) {
                popupText = null;
                return;
            }
            changeScreen(6, true, true, false);
        }
    }

    /**
     * Picks the equipSprite action: 0 to 4 for weapon pages (list, forge open or maxed, refine
     * open or maxed), 5 to 9 for the matching armor pages, 10 for owned items and 11 for the
     * store. It then reads rectangle groups 4 to 7 and 14 to 17 into layoutRects, resets the
     * selection and counts the entries above -1; for example, ids {3, 5, -1, -1} give a count of
     * 2.
     */
    public final static void refreshShopItems() {
        int action = 0;
        int[] ids = null;
        switch (shopMode) {
            case 0:
            case 4:
            case 5:
                action = shopMode == 0
                                  ? 0
                                  : (shopMode == 4
                                         ? (GameWorld.player.weapons[0][0] < Player.LAST_WEAPON
                                                ? 1
                                                : 2)
                                         : (GameWorld.player.weaponRefine < GameWorld.upgradeCosts.length
                                                ? 3
                                                : 4));
                ids   = GameWorld.player.weapons[0];
                break;
            case 1:
            case 6:
            case 7:
                action = shopMode == 1
                                  ? 5
                                  : (shopMode == 6
                                         ? (GameWorld.player.armors[0][0] < Player.LAST_ARMOR
                                                ? 6
                                                : 7)
                                         : (GameWorld.player.armorRefine < GameWorld.upgradeCosts.length
                                                ? 8
                                                : 9));
                ids   = GameWorld.player.armors[0];
                break;
            case 2:
                action = 0xa;
                ids = GameWorld.player.items[0];
                break;
            case 3:
                action = 0xb;
                ids = shopItemIds[0];
                break;
            default:
                break;
        }
        equipSprite.setActionAt(action, 240 / 2, 320 / 2);
        equipSprite.readRects(layoutRects[0], 4);
        equipSprite.readRects(layoutRects[1], 5);
        equipSprite.readRects(layoutRects[2], 6);
        equipSprite.readRects(layoutRects[3], 7);
        equipSprite.readRects(layoutRects[4], 14);
        equipSprite.readRects(layoutRects[5], 15);
        equipSprite.readRects(layoutRects[6], 16);
        equipSprite.readRects(layoutRects[7], 17);
        shopSelCol  = 0;
        shopSelRow  = 0;
        shopSelIndex = 0;
        shopItemCount = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] <= -1) {
                continue;
            }
            shopItemCount++;
        }
    }

    /**
     * Restarting the effect from step 0 makes every success replay the whole animation.
     */
    public final static void setPopupActive(boolean active) {
        popupActive = active;
        GameWorld.effectSprite.setStep(0);
    }

    public final static void setPopupText(String text, int newMode) {
        popupText = text;
        popupMode = newMode;
    }

    /**
     * Only plain messages are cleared. A confirmation stays open until confirm or back.
     */
    public final static void clearPopup() {
        switch (popupMode) {
            case 0: 
                popupText = null;
                break;
            default:
                break;
        }
    }

    /**
     * Money is checked first, so with 300 money, a price of 500 and enough jade, the money message
     * is shown. With enough money, it returns whether owned reaches cost and shows neededMsg when
     * it does not. It charges nothing; callers pay after it returns true.
     */
    public final static boolean checkCost(int level, int maxLevel, int owned, int cost, int price, String neededMsg) {
        if (GameWorld.player.money < price) {
            setPopupText(notEnoughMoneyText, 0);
            return false;
        } else if (owned >= cost) {
            return true;
        } else {
            setPopupText(neededMsg, 0);
            return false;
        }
    }

    /**
     * The text starts lower when only the notice is shown. Two bottom lines are stacked, and a
     * single line moves down half a line to stay centered.
     */
    public final void paintPurchase() {
        overlaySprite.paint(getPoint.graphics);
        drawSpriteBackground(overlaySprite);
        getPoint.resetClip();
        getPoint.drawText(menuTitles[dialogKind],
                         (240 -
                          getPoint.stringWidth(menuTitles[dialogKind])) / 2,
                         ScreenMetrics.lineHeight / 2, 0xffffff);
        if (dialogKind == 1 && !hasBonusFlag) {
            getPoint.drawLines(dialogLines, ScreenMetrics.charWidth,
                         ScreenMetrics.lineHeight * 4, 320 -
                         ScreenMetrics.lineHeight * 4, 2, 0, 0xffffff);
        } else {
            getPoint.drawLines(dialogLines, ScreenMetrics.charWidth,
                         ScreenMetrics.lineHeight * 2, 320 -
                         ScreenMetrics.lineHeight * 4, 2, 0, 0xffffff);     
        }
        if (dialogPair != null) {
            if (dialogPair[1] != null) {
                getPoint.drawText(dialogPair[0],
                                 (240 -
                                  getPoint.stringWidth(dialogPair[0])) / 2,
                                 320 -
                                 (ScreenMetrics.lineHeight * 2 +
                                  ScreenMetrics.lineHeight / 2), 0xffffff);
                getPoint.drawText(dialogPair[1],
                                 (240 -
                                  getPoint.stringWidth(dialogPair[1])) / 2,
                                 320 -
                                 (ScreenMetrics.lineHeight * 2 +
                                  ScreenMetrics.lineHeight / 2) +
                                 (ScreenMetrics.lineHeight + 2), 0xffffff);
            } else {
                getPoint.drawText(dialogPair[0],
                                 (240 -
                                  getPoint.stringWidth(dialogPair[0])) / 2,
                                 320 -
                                 (ScreenMetrics.lineHeight * 2 +
                                  ScreenMetrics.lineHeight / 2) +
                                 (ScreenMetrics.lineHeight + 2) / 2, 0xffffff);
            }
        }
    }

    /**
     * Phase 1 sends the next message and shows the sending text with the step line. Phase 2 polls
     * lastResult, where 1 means success and 2 means failure.
     */
    public final void updatePurchase() {
        switch (dialogPhase) {
            case 0: return;
            case 1: 
                netRequest.lastResult = 0;
                netRequest.flushMessage();
                dialogPhase = 2;
                dialogPair[0] = smsProgressTexts[0];
                dialogPair[1] = new StringBuffer().append(smsProgressTexts[1]).append(smsStepCount + 1).append(smsProgressTexts[3]).append(
                                     ", ").append(smsProgressTexts[2]).append(
                                     smsStepTotal).append(smsProgressTexts[3]).toString();
                break;
            case 2:
                switch (netRequest.lastResult) {
                    case 1:  
                        // For kind 0, and for kind 1 with rewardIndex 1, each success counts one
                        // step, or two when the request is in state 1. Example for kind 0 in state
                        // 0 with two steps: the first success sets coinsRewarded to 1, saves and
                        // sends the second message; the second success reaches 2, sets
                        // hasBonusFlag and shows the done text.
                        if (dialogKind == 0 ||
                            (dialogKind == 1 &&
                             rewardIndex == 1)) {
                            if (netRequest.state == 0) {
                                smsStepCount++;
                            } else {
                                smsStepCount += 2;
                            }
                            if (dialogKind == 0) {
                                coinsRewarded = smsStepCount;
                                if (smsStepCount >= smsStepTotal) {
                                    hasBonusFlag = true;
                                    dialogLines   = getPoint.wrapLines(unlockDoneLines,
                                                                 240 -
                                                                 ScreenMetrics.charWidth *
                                                                 2, false, 0,
                                                                 0, true);
                                }
                            }
                            if (smsStepCount >= smsStepTotal) {
                                dialogPair     = null;
                                dialogPhase = 3;
                                overlaySprite.setAction(12);
                            } else {
                                netRequest.lastResult = 0;
                                netRequest.flushMessage();
                            }
                        } else {
                            // The exchange grants 12000 money at once and ends the dialog.
                            GameWorld.player.money += 12000;
                            totalCoinsSpent +=
                                12000;
                            dialogPair     = null;
                            dialogPhase = 3;
                            overlaySprite.setAction(12);
                            dialogLines   = getPoint.wrapLines(exchangeDoneLines,
                                                         240 -
                                                         ScreenMetrics.charWidth *
                                                         2, false, 0, 0,
                                                         true);
                        }
                        // Saved after every success, so counted steps and granted money survive an
                        // interruption.
                        saveGame();
                        break;
                    // Failure shows the retry lines and moves to phase 4, where confirm sends
                    // again.
                    case 2: 
                        dialogPair[0] = smsFailTexts[0];
                        dialogPair[1] = smsFailTexts[1];
                        dialogPhase = 4;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In phases 0 and 4, confirm starts sending unless kind 1 is still locked. Back pops the
     * dialog; for kind 0 it then goes to the main menu and pushes the notice screen 14 when
     * prevSurvivalUnlocked is false. Phases 1 and 2 ignore input, and in phase 3 back closes the
     * dialog.
     */
    public final void updatePurchaseInput() {
        switch (dialogPhase) {
            case 0:
            case 4:
                if (isKeyPressed(0x20)) {
                    if (dialogKind != 1 || hasBonusFlag) {
                        dialogPhase = 1;
                    }
                } else if (isKeyPressed(0x40) || isKeyPressed(0x80)) {
                    popScreen(true, true, false);
                    if (dialogKind == 0) {
                        if (!prevSurvivalUnlocked) {
                            switchScreen(3, true);
                            pushScreen(14, true);
                        } else {
                            switchScreen(3, true);
                        }
                    }
                }
                break;
            case 1: break;
            case 2: break;
            case 3:
                if (isKeyPressed(0x40) || isKeyPressed(0x80)) {
                    popScreen(true, true, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rewrites the whole record in a fixed layout: two ints, five flags, then the three six-entry
     * level arrays. loadSaveGame reads the same order, so the two methods must change together.
     */
    public final static void saveGame() {
        SaveStore.open("XQ2_sms");
        SaveStore.writeInts(new int[] {coinsRewarded, totalCoinsSpent});
        SaveStore.writeBooleans(new boolean[] {hasBonusFlag, hasExtraFlag,
                                   survivalUnlocked, autoHpEnabled,
                                   autoMpEnabled});
        SaveStore.writeBooleans(unlockedLevels);
        SaveStore.writeBooleans(clearedLevels);
        SaveStore.writeBooleans(bonusCleared);
        SaveStore.commit();
        SaveStore.close();
    }

    /**
     * The boolean from open is taken as whether the record exists; without the record, the
     * defaults set on screen 0 stay. The three level arrays are replaced as a whole by the stored
     * ones.
     */
    public static final void loadSaveGame() {
        boolean hasSaves =  SaveStore.open("XQ2_sms");
        if (hasSaves) {
            SaveStore.load();
            int[] savedCounts  = SaveStore.readInts();
            boolean[] savedFlags = SaveStore.readBooleans();
            coinsRewarded     = savedCounts[0];
            totalCoinsSpent = savedCounts[1];
            hasBonusFlag     = savedFlags[0];
            hasExtraFlag   = savedFlags[1];
            survivalUnlocked      = savedFlags[2];
            autoHpEnabled   = savedFlags[3];
            autoMpEnabled  = savedFlags[4];
            unlockedLevels = SaveStore.readBooleans();
            clearedLevels = SaveStore.readBooleans();
            bonusCleared      = SaveStore.readBooleans();
            SaveStore.close();
        } else {
            SaveStore.close();
        }
    }

    /**
     * Writes a separate record, and loadNewGame looks only at whether that record exists.
     */
    public final static void saveNewGame() {
        storyStarted     = true;
        SaveStore.open("newGame");
        SaveStore.writeBooleans(new boolean[] {storyStarted});
        SaveStore.commit();
        SaveStore.close();
    }

    /**
     * storyStarted becomes true whenever the record opens, whatever it holds.
     */
    public final static void loadNewGame() {
        storyStarted     = SaveStore.open("newGame");
        if (storyStarted) {
            SaveStore.load();
        }
        SaveStore.close();
    }
}
