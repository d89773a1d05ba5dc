package unnamed;

import com.raldania.circulate.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    private static boolean running;
    public static int lastKeyCode;
    public static long lastKeyTime = 0L;
    public static long frameTime;
    private static long startTime;
    public GameMIDlet midlet;
    public GameRenderer renderer;
    public SoundPlayer sound;
    public static long stateStartTime = 0L;
    public static String moreGamesUrl = null;
    public static boolean moreGamesEnabled = false;
    public static boolean soundEnabled = false;
    public static boolean vibrationEnabled = false;
    public static boolean defaultTurnDirection = true;
    public static int loadProgress = 0;
    public static int loadTotal = 1;
    public static int cheatIndex = 0;
    public static boolean cheatUnlocked = false;
    public static boolean debugOverlayOn = false;
    public static boolean editorMode = false;
    public static int frameCount = 0;
    public static int animFrame = 0;
    public static int returnState = 0;
    public static int state = 0;
    public static int subState = 0;
    public static KeyQueue input = null;
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int currentImage = 0;
    public static int targetImage = 0;
    public static int fromImage = 0;
    public static int toImage = 0;
    public static int transitionOffset = 0;
    public static boolean transitionActive = false;
    public static int transitionType = 0;
    public static int moveDirection = 0;
    private static boolean upHeld = false;
    private static boolean downHeld = false;
    public static boolean turningLeft = false;
    public static boolean turningRight = false;
    private static long turnStepTime = 0L;
    public static long nextRepeatTime = 0L;
    public static int menuIndex = 0;
    public static int[] spriteX = new int[9];
    public static int[] spriteTargetX = new int[9];
    public static int[] spriteY = new int[9];
    public static int[] spriteTargetY = new int[9];
    public static int[] spriteWidth = new int[9];
    public static int[] spriteHeight = new int[9];
    public static int[] spriteTargetWidth = new int[9];
    public static int[] spriteTargetHeight = new int[9];
    public static boolean[] spriteVisible = new boolean[9];
    public static boolean spritesMoving = true;
    public static WheelMenu menu;
    public static MenuScreen levelSelect;
    public static HudRenderer trophyList;
    public static GameWorld world;
    public static StopWatch stopWatch;
    public static int resumeState = -1;
    public static long timeLimit = 600000L;
    public static String[] levelData = null;
    public static String[] levelNames = new String[50];
    public static String[] levelTexts = new String[50];
    public static int[] levelPreviews = new int[50];
    public static int[] levelBackgrounds = new int[50];
    public static int levelPreview = 0;
    public static int currentLevel = 0;
    public static String lastTimeText = null;
    public static long lastTime = 0L;
    public static int score = 0;
    public static int stars = 0;
    public static int[] requiredStars = new int[50];
    public static long[] bestTimes = new long[50];
    public static int[] bestScores = new int[50];
    public static int[] bestStars = new int[50];
    public static int starTotal = 0;
    public static int scoreTotal = 0;
    public static int completedLevels = 0;
    public static int fiveStarLevels = 0;
    public static String[] trophyNames = new String[25];
    public static String[] trophyDescriptions = new String[25];
    public static boolean[] trophyVisible = new boolean[25];
    public static boolean[] trophyEarned = new boolean[25];
    public static int[] trophyPoints = new int[25];
    public static int[] trophyThresholds = new int[25];
    public static int[] trophyProgress = new int[25];
    public static boolean[] trophyPending = new boolean[25];
    public static int pendingTrophy = 0;
    public static int earnedTrophies = 0;
    public static int earnedPoints = 0;
    public int parsePos;

    public GameCanvas(GameMIDlet midlet) {
        super();
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.renderer = new GameRenderer(this);
        input = new KeyQueue();
        stopWatch = new StopWatch();
        this.sound = new SoundPlayer();
        vibrationEnabled = true;
        try {
            moreGamesUrl = midlet.getAppProperty("URL_ECAP_GMG");

            if (moreGamesUrl != null && moreGamesUrl.length() > 5) {
                moreGamesEnabled = true;
                System.out.println("MoreGames Enabled -> '" + moreGamesUrl + "'");
            }
        } catch (Exception exception) {
            moreGamesUrl = null;
            moreGamesEnabled = false;
        }

        this.loadConfig();
        this.renderer.loadGameData();
        GameRenderer.loadResource(0, 2);
        GameRenderer.loadResource(0, 0);
        GameRenderer.loadResource(7, 1);
        GameRenderer.loadResource(6, 1);
        stateStartTime = System.currentTimeMillis();
        state = 1;
        if (editorMode) {
            state = 4;
            subState = 24;
            currentLevel = 0;
            levelNames[0] = "EDITOR";
            levelTexts[0] = "Circulate Mobile";
            System.out.println("***********************");
            System.out.println("*     EDITOR MODE     *");
            System.out.println("***********************");
        }

    }

    private void updateState() {
        switch(state) {
            case 1:
                if (System.currentTimeMillis() > stateStartTime + 6570) {
                    state = 2;
                    stateStartTime = System.currentTimeMillis();
                } else {
                    animFrame = 0;
                }

                input.clear();
                break;
            case 2:
                if (System.currentTimeMillis() > stateStartTime + 3000) {
                    state = 4;
                    subState = 0;
                } else {
                    animFrame = 0;
                }

                input.clear();
                break;
            case 3:
                handleSoundQuestionKeys();
                input.clear();
                break;
            case 4:
                loadResources();
                input.clear();
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 13:
            case 14:
                handleMenuKeys();
                break;
            case 9:
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            case 25:
                handleLevelKeys();
                break;
            case 11:
            case 12:
                if (frameTime >= nextRepeatTime) {
                    if (upHeld) {
                        menu.scroll = Math.max(0, menu.scroll - 1);
                    } else if (downHeld) {
                        menu.scroll = Math.max(0, menu.scroll + 1);
                    }

                    nextRepeatTime = frameTime + 200L;
                }

                handleBoxKeys();
                break;
            case 16:
            case 24:
                this.handlePlayKeys();
                if (state == 16 || state == 24) {
                    world.update();
                }
                break;
            case 21:
                if (frameTime >= nextRepeatTime) {
                    if (upHeld) {
                        menuIndex = Math.max(0, menuIndex - 1);
                    } else if (downHeld) {
                        menuIndex = Math.max(0, menuIndex + 1);
                    }

                    nextRepeatTime = frameTime + 200L;
                }

                handleBoxKeys();
                break;
            case 26:
                if (this.getWidth() == 320) {
                    state = returnState;
                    input.clear();
                }
                break;
            case 27:
                this.resumeGame();
        }

        ParticlePool.update();
    }

    private void loadResources() {
        switch(subState) {
            case 24:
                System.out.println("*** processLoading(): loading necessary resources ***");
                loadTotal = 10;
                loadProgress = 0;
                screenWidth = this.getWidth();
                screenHeight = this.getHeight();
                world = new GameWorld(this);
                world.loadLevel("/editor.lev");
                currentImage = targetImage;
                GameRenderer.loadResource(currentImage, 1);
                GameRenderer.loadResource(3, 0);
                GameRenderer.loadResource(3, 2);
                GameRenderer.loadResource(1, 2);
                GameRenderer.loadResource(2, 2);
                GameRenderer.loadResource(10, 1);
                GameRenderer.loadResource(4, 0);
                GameRenderer.loadResource(6, 0);
                GameRenderer.loadResource(7, 0);
                GameRenderer.loadResource(8, 0);
                GameRenderer.loadResource(5, 0);
                GameRenderer.loadResource(9, 0);
                GameRenderer.loadResource(10, 0);
                GameRenderer.loadResource(14, 1);
                GameRenderer.loadResource(13, 1);
                GameRenderer.loadResource(11, 0);
                GameRenderer.loadResource(12, 0);
                GameRenderer.loadResource(13, 0);
                resetSprites();
                state = 24;
                stopWatch.reset();
                stopWatch.start();
                GameWorld.frameCounter = 1L;
                FixedMath.callCount = 0L;
                return;
            default:
                System.out.println("*** processLoading(): loading all resources ***");
                loadTotal = 10;
                loadProgress = 0;
                screenWidth = this.getWidth();
                screenHeight = this.getHeight();
                currentImage = 5;
                targetImage = 5;
                fromImage = 5;
                toImage = 5;
                GameRenderer.unloadResource(0, 0);
                GameRenderer.unloadResource(7, 1);
                GameRenderer.unloadResource(6, 1);
                GameRenderer.loadResource(3, 2);
                GameRenderer.loadResource(1, 2);
                GameRenderer.loadResource(2, 2);
                GameRenderer.loadResource(8, 1);
                GameRenderer.loadResource(5, 1);
                ++loadProgress;
                this.repaint();
                this.serviceRepaints();
                GameRenderer.loadResource(0, 1);
                GameRenderer.loadResource(1, 1);
                ++loadProgress;
                this.repaint();
                this.serviceRepaints();
                GameRenderer.loadResource(2, 1);
                GameRenderer.loadResource(3, 1);
                GameRenderer.loadResource(4, 1);
                ++loadProgress;
                this.repaint();
                this.serviceRepaints();
                GameRenderer.loadResource(1, 0);
                GameRenderer.loadResource(3, 0);
                GameRenderer.loadResource(9, 1);
                ++loadProgress;
                this.repaint();
                this.serviceRepaints();
                GameRenderer.loadResource(11, 1);
                GameRenderer.loadResource(12, 1);
                GameRenderer.loadResource(2, 0);
                ++loadProgress;
                this.repaint();
                this.serviceRepaints();
                GameRenderer.loadResource(10, 1);
                GameRenderer.loadResource(4, 0);
                GameRenderer.loadResource(6, 0);
                ++loadProgress;
                this.repaint();
                this.serviceRepaints();
                GameRenderer.loadResource(7, 0);
                GameRenderer.loadResource(8, 0);
                GameRenderer.loadResource(5, 0);
                ++loadProgress;
                this.repaint();
                this.serviceRepaints();
                GameRenderer.loadResource(9, 0);
                GameRenderer.loadResource(10, 0);
                GameRenderer.loadResource(14, 1);
                GameRenderer.loadResource(13, 1);
                GameRenderer.loadResource(11, 0);
                GameRenderer.loadResource(12, 0);
                GameRenderer.loadResource(13, 0);
                GameRenderer.loadResource(15, 1);
                ++loadProgress;
                this.repaint();
                this.serviceRepaints();
                menu = new WheelMenu(this, 3);
                if (moreGamesEnabled) {
                    menu.setSlotLabels(0, new String[]{GameRenderer.texts[11], GameRenderer.texts[13], GameRenderer.texts[14], GameRenderer.texts[15], GameRenderer.texts[16], GameRenderer.texts[12], GameRenderer.texts[17]});
                } else {
                    menu.setSlotLabels(0, new String[]{GameRenderer.texts[11], GameRenderer.texts[13], GameRenderer.texts[14], GameRenderer.texts[15], GameRenderer.texts[16], GameRenderer.texts[17]});
                }

                menu.setSlotLabels(1, new String[]{soundEnabled ? GameRenderer.texts[21] + " " + GameRenderer.texts[25] : GameRenderer.texts[21] + " " + GameRenderer.texts[26], vibrationEnabled ? GameRenderer.texts[22] + " " + GameRenderer.texts[25] : GameRenderer.texts[22] + " " + GameRenderer.texts[26], defaultTurnDirection ? GameRenderer.texts[23] : GameRenderer.texts[24], GameRenderer.texts[6], GameRenderer.texts[19]});
                menu.setSlotLabels(2, new String[]{GameRenderer.texts[8], GameRenderer.texts[9], GameRenderer.texts[15], soundEnabled ? GameRenderer.texts[21] + " " + GameRenderer.texts[25] : GameRenderer.texts[21] + " " + GameRenderer.texts[26], vibrationEnabled ? GameRenderer.texts[22] + " " + GameRenderer.texts[25] : GameRenderer.texts[22] + " " + GameRenderer.texts[26], GameRenderer.texts[17]});
                menu.state = 2;
                menu.setRadii(0, 0, 80);
                levelSelect = new MenuScreen(this);
                trophyList = new HudRenderer(this);
                System.out.println("   Board & Levels");
                world = new GameWorld(this);
                if (editorMode) {
                    world.loadLevel("/editor.lev");
                    ++loadProgress;
                    this.repaint();
                    this.serviceRepaints();
                } else {
                    levelData = world.loadLevelList();
                    GameWorld.loadLevelTables();
                    ++loadProgress;
                    this.repaint();
                    this.serviceRepaints();
                }

                this.loadScores();
                this.loadTrophies();
                resetSprites();
                WheelMenu.initDefaults();
                loadProgress = loadTotal;
                this.repaint();
                this.serviceRepaints();
                if (editorMode) {
                    state = 24;
                    stopWatch.reset();
                    stopWatch.start();
                    return;
                }

                state = 3;
                subState = 0;
                return;
        }
    }

    private int resumeGame() {
        while(input.hasNext) {
            char key = input.next();
            if (input.currentKind == 0) {
                switch(key) {
                    case '5':
                        state = resumeState;
                        if (state >= 5 && state <= 15) {
                            this.midlet.startApp();
                        }
                    default:
                        break;
                }
            }
        }

        return 0;
    }

    private static void handleBoxKeys() {
        while(input.hasNext) {
            char key = input.next();
            if (input.currentKind == 0) {
                switch(key) {
                    case '\u0001':
                    case '\u0002':
                    case '5':
                        if (state == 21) {
                            state = 20;
                            menu.state = 2;
                            menu.setRadii(2, 0, 80);
                            menu.slot = 2;
                        } else {
                            state = 5;
                            menu.state = 2;
                            menu.slot = 0;
                            if (state == 11) {
                                menu.setIndex(menu.indexOfLabel(GameRenderer.texts[15]));
                            } else if (state == 12) {
                                menu.setIndex(menu.indexOfLabel(GameRenderer.texts[16]));
                            }
                        }
                        break;
                    case '\u0005':
                    case '2':
                        downHeld = false;
                        upHeld = true;
                        nextRepeatTime = frameTime + 200L;
                        menu.scroll = Math.max(0, menu.scroll - 1);
                        break;
                    case '\u0006':
                    case '8':
                        downHeld = true;
                        upHeld = false;
                        nextRepeatTime = frameTime + 200L;
                        menu.scroll = menu.scroll + 1;
                }
            } else {
                upHeld = false;
                downHeld = false;
                input.clear();
            }
        }
    }

    private void handleSoundQuestionKeys() {
        while(input.hasNext) {
            char key = input.next();
            if (input.currentKind == 0) {
                switch(key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        soundEnabled = true;
                        menu.setLabel(2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[25]);
                        menu.setLabel(1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[25]);
                        state = 5;
                        subState = 0;
                        this.sound.playMidi(0, -1);
                        break;
                    case '\u0001':
                        soundEnabled = false;
                        menu.setLabel(2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[26]);
                        menu.setLabel(1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[26]);
                        state = 5;
                        subState = 0;
                }
            }
        }

    }

    private void handleMenuKeys() {
        while(input.hasNext) {
            char key = input.next();
            if (input.currentKind == 0) {
                checkCheatCode(key);
                if (state == 5) {
                    switch(key) {
                        case '\u0000':
                        case '\u0002':
                        case '5':
                            if (menu.currentLabel().equals(GameRenderer.texts[11])) {
                                state = 6;
                                menu.state = 2;
                                menu.spawnParticles(0, ParticlePool.freeSlots / 6);
                                levelSelect.resetLayout();
                                lastKeyTime = 0L;
                                targetImage = levelBackgrounds[currentLevel];
                                transitionType = 0;
                            } else if (menu.currentLabel().equals(GameRenderer.texts[13])) {
                                state = 7;
                            } else if (menu.currentLabel().equals(GameRenderer.texts[14])) {
                                state = 10;
                                menu.state = 2;
                                menu.spawnParticles(0, ParticlePool.freeSlots / 6);
                                menu.setRadii(1, 0, 80);
                                menu.slot = 1;
                                menu.setIndex(0);
                            } else if (menu.currentLabel().equals(GameRenderer.texts[15])) {
                                state = 11;
                                menu.state = 3;
                                menu.setBox(GameRenderer.texts[15], GameRenderer.texts[33], 10, (screenHeight - screenHeight / 2) / 2 + 16, 300, 2 * screenHeight / 3 - 20);
                                trophyVisible[17] = true;
                                trophyEarned[17] = true;
                                earnedTrophies = RandomUtil.countTrue(trophyEarned);
                                earnedPoints = sumTrophyPoints();
                            } else if (menu.currentLabel().equals(GameRenderer.texts[16])) {
                                state = 11;
                                menu.state = 3;
                                menu.setBox(GameRenderer.texts[16], GameRenderer.texts[34], 10, (screenHeight - screenHeight / 2) / 2 + 16, 300, 2 * screenHeight / 3 - 20);
                                trophyVisible[18] = true;
                                trophyEarned[18] = true;
                                earnedTrophies = RandomUtil.countTrue(trophyEarned);
                                earnedPoints = sumTrophyPoints();
                            } else if (menu.currentLabel().equals(GameRenderer.texts[17])) {
                                state = 14;
                                menu.state = 4;
                                menu.hint = GameRenderer.texts[17];
                            } else if (menu.currentLabel().equals(GameRenderer.texts[12])) {
                                try {
                                    soundEnabled = false;
                                    menu.setLabel(2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[26]);
                                    menu.setLabel(1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[26]);
                                    SoundPlayer.stopMidi(SoundPlayer.currentMidi);
                                    this.midlet.platformRequest(moreGamesUrl);
                                } catch (Exception exception) {
                                }
                            }
                            break;
                        case '\u0003':
                        case '4':
                            menu.moveNext();
                            break;
                        case '\u0004':
                        case '6':
                            menu.movePrevious();
                            break;
                        case '*':
                            if (cheatUnlocked) {
                                debugOverlayOn = !debugOverlayOn;
                            }
                    }
                } else if (state == 7) {
                    switch(key) {
                        case '\u0000':
                        case '\u0002':
                        case '5':
                            if (trophyVisible[HudRenderer.selectedIndex]) {
                                state = 8;
                            }
                            break;
                        case '\u0001':
                            state = 5;
                            break;
                        case '\u0005':
                        case '2':
                            HudRenderer.scrollUp();
                            break;
                        case '\u0006':
                        case '8':
                            HudRenderer.scrollDown();
                    }
                } else if (state == 8) {
                    switch(key) {
                        case '\u0001':
                        case '\u0002':
                        case '5':
                            state = 7;
                    }
                } else if (state == 6) {
                    switch(key) {
                        case '\u0000':
                        case '\u0002':
                        case '5':
                            if (starTotal >= requiredStars[currentLevel]) {
                                state = 15;
                                GameWorld.layoutLevelIntro();
                                world.parseLevel(levelData[currentLevel]);
                                if (soundEnabled) {
                                    SoundPlayer.stopMidi(SoundPlayer.currentMidi);
                                }
                            }
                            break;
                        case '\u0001':
                            levelSelect.setSelection(1);
                            WheelMenu.initDefaults();
                            lastKeyTime = 0L;
                            targetImage = 5;
                            moveDirection = 0;
                            break;
                        case '\u0003':
                        case '4':
                            levelSelect.moveUp();
                            targetImage = levelBackgrounds[currentLevel];
                            moveDirection = 1;
                            break;
                        case '\u0004':
                        case '6':
                            levelSelect.moveDown();
                            targetImage = levelBackgrounds[currentLevel];
                            moveDirection = -1;
                    }
                } else if (state == 10) {
                    switch(key) {
                        case '\u0000':
                        case '\u0002':
                        case '5':
                            if (menu.currentLabel().startsWith(GameRenderer.texts[6].substring(0, 4))) {
                                state = 5;
                                menu.state = 2;
                                menu.spawnParticles(1, ParticlePool.freeSlots / 6);
                                menu.setRadii(0, 0, 80);
                                menu.slot = 0;
                                menu.setIndex(menu.indexOfLabel(GameRenderer.texts[14]));
                            } else if (menu.currentLabel().startsWith(GameRenderer.texts[21])) {
                                soundEnabled = !soundEnabled;
                                if (soundEnabled) {
                                    menu.setLabel(2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[25]);
                                    menu.setLabel(1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[25]);
                                    this.sound.playMidi(0, -1);
                                } else {
                                    menu.setLabel(2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[26]);
                                    menu.setLabel(1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[26]);
                                    SoundPlayer.stopMidi(SoundPlayer.currentMidi);
                                }
                            } else if (menu.currentLabel().startsWith(GameRenderer.texts[22])) {
                                vibrationEnabled = !vibrationEnabled;
                                if (vibrationEnabled) {
                                    Display.getDisplay(this.midlet).vibrate(200);
                                    menu.setLabel(1, 1, GameRenderer.texts[22] + " " + GameRenderer.texts[25]);
                                    menu.setLabel(2, 4, GameRenderer.texts[22] + " " + GameRenderer.texts[25]);
                                } else {
                                    menu.setLabel(1, 1, GameRenderer.texts[22] + " " + GameRenderer.texts[26]);
                                    menu.setLabel(2, 4, GameRenderer.texts[22] + " " + GameRenderer.texts[26]);
                                }
                            } else if (menu.currentLabel().startsWith(GameRenderer.texts[23].substring(0, 4))) {
                                defaultTurnDirection = !defaultTurnDirection;
                                if (defaultTurnDirection) {
                                    menu.setLabel(1, menu.indexOfLabel(GameRenderer.texts[24]), GameRenderer.texts[23]);
                                } else {
                                    menu.setLabel(1, menu.indexOfLabel(GameRenderer.texts[23]), GameRenderer.texts[24]);
                                }
                            } else if (menu.currentLabel().equals(GameRenderer.texts[19])) {
                                state = 13;
                                menu.state = 4;
                                menu.hint = GameRenderer.texts[19];
                            }
                            break;
                        case '\u0001':
                            state = 5;
                            menu.state = 2;
                            menu.spawnParticles(1, ParticlePool.freeSlots / 6);
                            menu.setRadii(0, 0, 80);
                            menu.slot = 0;
                            menu.setIndex(menu.indexOfLabel(GameRenderer.texts[14]));
                            break;
                        case '\u0003':
                        case '4':
                            menu.moveNext();
                            break;
                        case '\u0004':
                        case '6':
                            menu.movePrevious();
                    }
                } else if (state == 13) {
                    switch(key) {
                        case '\u0000':
                            currentLevel = 0;

                            int index;
                            for(index = 0; index < 50; ++index) {
                                bestTimes[index] = 0L;
                                bestScores[index] = 0;
                                bestStars[index] = 0;
                            }

                            scoreTotal = RandomUtil.sum(bestScores);
                            starTotal = RandomUtil.sum(bestStars);

                            for(index = 0; index < 25; ++index) {
                                trophyProgress[index] = 0;
                                trophyEarned[index] = false;
                                trophyVisible[index] = true;
                                trophyPending[index] = false;
                            }

                            earnedTrophies = RandomUtil.countTrue(trophyEarned);
                            earnedPoints = sumTrophyPoints();
                            trophyVisible[17] = false;
                            trophyVisible[18] = false;
                            trophyVisible[19] = false;
                            trophyVisible[20] = false;
                            trophyVisible[21] = false;
                            trophyVisible[22] = false;
                            trophyVisible[23] = false;
                            trophyVisible[24] = false;
                            saveScores();
                            saveTrophies();
                        case '\u0001':
                            state = 10;
                            menu.state = 2;
                    }
                } else if (state == 14) {
                    switch(key) {
                        case '\u0000':
                            saveConfig();
                            saveTrophies();
                            this.midlet.running = false;
                            running = false;
                            break;
                        case '\u0001':
                            state = 5;
                            menu.state = 2;
                    }
                }
            }
        }
    }

    private void handleLevelKeys() {
        while(input.hasNext) {
            char key = input.next();
            if (input.currentKind == 0) {
                checkCheatCode(key);
                if (state == 15) {
                    switch(key) {
                        case '\u0000':
                        case '\u0002':
                        case '5':
                            GameWorld.frameCounter = 1L;
                            FixedMath.callCount = 0L;
                            state = 16;
                            world.layoutPanelsOut();
                            stopWatch.reset();
                            stopWatch.start();
                            break;
                        case '\u0001':
                            state = 6;
                            if (soundEnabled) {
                                this.sound.playMidi(0, -1);
                            }

                            world.layoutSelectMenu();
                            levelSelect.resetItems();
                    }
                } else if (state == 22) {
                    switch(key) {
                        case '\u0000':
                        case '\u0002':
                        case '5':
                            state = 16;
                            world.layoutPanelsOut();
                            stopWatch.start();
                    }
                } else if (state == 20) {
                    switch(key) {
                        case '\u0000':
                        case '\u0002':
                        case '5':
                            if (menu.currentLabel().equals(GameRenderer.texts[15])) {
                                state = 21;
                            } else if (menu.currentLabel().startsWith(GameRenderer.texts[21])) {
                                soundEnabled = !soundEnabled;
                                if (soundEnabled) {
                                    menu.setLabel(2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[25]);
                                    menu.setLabel(1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[25]);
                                } else {
                                    menu.setLabel(2, 3, GameRenderer.texts[21] + " " + GameRenderer.texts[26]);
                                    menu.setLabel(1, 0, GameRenderer.texts[21] + " " + GameRenderer.texts[26]);
                                    SoundPlayer.stopMidi(SoundPlayer.currentMidi);
                                }
                            } else if (menu.currentLabel().startsWith(GameRenderer.texts[22])) {
                                vibrationEnabled = !vibrationEnabled;
                                if (vibrationEnabled) {
                                    Display.getDisplay(this.midlet).vibrate(200);
                                }

                                menu.setLabel(1, 1, vibrationEnabled ? GameRenderer.texts[22] + " " + GameRenderer.texts[25] : GameRenderer.texts[22] + " " + GameRenderer.texts[26]);
                                menu.setLabel(2, 4, vibrationEnabled ? GameRenderer.texts[22] + " " + GameRenderer.texts[25] : GameRenderer.texts[22] + " " + GameRenderer.texts[26]);
                            } else if (menu.currentLabel().startsWith(GameRenderer.texts[8])) {
                                state = 16;
                                stopWatch.start();
                            } else if (menu.currentLabel().equals(GameRenderer.texts[9]) || menu.currentLabel().equals(GameRenderer.texts[9].substring(3))) {
                                state = 16;
                                world.parseLevel(levelData[currentLevel]);
                                stopWatch.reset();
                                stopWatch.start();
                                GameWorld.frameCounter = 1L;
                                FixedMath.callCount = 0L;
                            } else if (menu.currentLabel().equals(GameRenderer.texts[17])) {
                                state = 6;
                                levelSelect.resetLayout();
                                if (soundEnabled) {
                                    this.sound.playMidi(0, -1);
                                }
                            }
                            break;
                        case '\u0001':
                            state = 16;
                            stopWatch.start();
                            break;
                        case '\u0003':
                        case '4':
                            menu.moveNext();
                            break;
                        case '\u0004':
                        case '6':
                            menu.movePrevious();
                    }
                } else if (state == 27) {
                    switch(key) {
                        case '5':
                            state = 20;
                            menu.state = 2;
                    }
                } else if (state == 17) {
                    switch(key) {
                        case '\u0000':
                        case '\u0002':
                        case '5':
                            if (editorMode) {
                                state = 24;
                                world.loadLevel("/editor.lev");
                                stopWatch.reset();
                                stopWatch.start();
                                GameWorld.frameCounter = 1L;
                                FixedMath.callCount = 0L;
                            } else {
                                pendingTrophy = -1;

                                for(int index = 0; index < 25; ++index) {
                                    if (trophyPending[index]) {
                                        state = 9;
                                        pendingTrophy = index;
                                        trophyPending[index] = false;
                                        break;
                                    }
                                }

                                if (pendingTrophy == -1) {
                                    state = 6;
                                    if (currentLevel < 49) {
                                        levelSelect.moveDown();
                                    }

                                    levelSelect.resetItems();
                                    if (soundEnabled) {
                                        this.sound.playMidi(0, -1);
                                    }
                                }
                            }
                    }
                } else if (state != 18 && state != 19) {
                    if (state == 9) {
                        switch(key) {
                            case '\u0000':
                            case '\u0002':
                            case '5':
                                pendingTrophy = -1;

                                for(int index = 0; index < 25; ++index) {
                                    if (trophyPending[index]) {
                                        pendingTrophy = index;
                                        trophyPending[index] = false;
                                        break;
                                    }
                                }

                                if (pendingTrophy == -1) {
                                    state = 6;
                                    if (currentLevel < 49) {
                                        levelSelect.moveDown();
                                    }

                                    levelSelect.resetItems();
                                    if (soundEnabled) {
                                        this.sound.playMidi(0, -1);
                                    }
                                }
                        }
                    }
                } else {
                    switch(key) {
                        case '\u0000':
                        case '\u0002':
                        case '5':
                            if (editorMode) {
                                state = 24;
                                world.loadLevel("/editor.lev");
                                stopWatch.reset();
                                stopWatch.start();
                                GameWorld.frameCounter = 1L;
                                FixedMath.callCount = 0L;
                            } else {
                                state = 15;
                                world.parseLevel(levelData[currentLevel]);
                            }
                            break;
                        case '\u0001':
                            state = 6;
                            levelSelect.resetItems();
                            if (soundEnabled) {
                                this.sound.playMidi(0, -1);
                            }
                    }
                }
            }
        }
    }

    private void handlePlayKeys() {
        while(input.hasNext) {
            char key = input.next();
            if (input.currentKind == 0) {
                switch(key) {
                    case '\u0000':
                        turningRight = false;
                        turningLeft = false;
                        state = 22;
                        stopWatch.stop();
                        GameWorld.wakeUnits();
                        GameWorld.introPending = true;
                        // centre the top and bottom banner sprites vertically
                        spriteTargetY[7] = (240 - spriteHeight[7] - spriteHeight[8]) / 2;
                        spriteY[7] = spriteTargetY[7];
                        spriteTargetY[8] = spriteTargetY[7] + spriteHeight[7];
                        spriteY[8] = spriteTargetY[8];
                        if (soundEnabled) {
                            SoundPlayer.stopMidi(SoundPlayer.currentMidi);
                        }

                        if (soundEnabled) {
                            SoundPlayer.playWav(7, 1);
                        }
                        break;
                    case '\u0001':
                        turningRight = false;
                        turningLeft = false;
                        state = 20;
                        menu.state = 2;
                        menu.setRadii(2, 0, 80);
                        menu.slot = 2;
                        menu.setIndex(0);
                        stopWatch.stop();
                        GameWorld.wakeUnits();
                        if (soundEnabled) {
                            SoundPlayer.stopMidi(SoundPlayer.currentMidi);
                        }

                        if (soundEnabled) {
                            SoundPlayer.playWav(7, 1);
                        }
                        break;
                    case '\u0003':
                    case '4':
                        turnStepTime = System.currentTimeMillis();
                        if (defaultTurnDirection) {
                            turningRight = false;
                            turningLeft = true;
                            GameWorld.turnSpeed = GameWorld.startTurnSpeed;
                        } else {
                            turningRight = true;
                            turningLeft = false;
                            GameWorld.turnSpeed = -GameWorld.startTurnSpeed;
                        }
                        break;
                    case '\u0004':
                    case '6':
                        turnStepTime = System.currentTimeMillis();
                        if (defaultTurnDirection) {
                            turningRight = true;
                            turningLeft = false;
                            GameWorld.turnSpeed = -GameWorld.startTurnSpeed;
                        } else {
                            turningRight = false;
                            turningLeft = true;
                            GameWorld.turnSpeed = GameWorld.startTurnSpeed;
                        }
                        break;
                    case '#':
                        if (state == 24) {
                            world.loadLevel("/editor.lev");
                            stopWatch.reset();
                            stopWatch.start();
                            GameWorld.frameCounter = 1L;
                            FixedMath.callCount = 0L;
                        } else if (cheatUnlocked) {
                            state = 17;
                            world.finishLevel();
                        }
                        break;
                    case '*':
                        if (state == 24) {
                            debugOverlayOn = !debugOverlayOn;
                        } else if (cheatUnlocked) {
                            debugOverlayOn = !debugOverlayOn;
                        }
                        break;
                    default:
                        if (state == 16) {
                            int index;
                            for(index = 0; index < GameWorld.unitCount; ++index) {
                                if (GameWorld.units[index].symbol == key && (GameWorld.units[index].type == 7 || GameWorld.units[index].type == 9)) {
                                    GameWorld.units[index].onTap();
                                }
                            }

                            for(index = 0; index < GameWorld.doorCount; ++index) {
                                if (GameWorld.doors[index].symbol == key) {
                                    GameWorld.doors[index].toggle();
                                }
                            }
                        }
                }
            } else {
                turningRight = false;
                turningLeft = false;
            }
        }

        if (turningRight || turningLeft) {
            if (turningRight) {
                if (frameTime - turnStepTime > GameWorld.turnStepDelay) {
                    turnStepTime = System.currentTimeMillis();
                    GameWorld.turnSpeed = Math.max(GameWorld.turnSpeed - GameWorld.speedStep, -GameWorld.maxTurnSpeed);
                }
            } else if (turningLeft && frameTime - turnStepTime > GameWorld.turnStepDelay) {
                turnStepTime = System.currentTimeMillis();
                GameWorld.turnSpeed = Math.min(GameWorld.turnSpeed + GameWorld.speedStep, GameWorld.maxTurnSpeed);
            }
        } else if (GameWorld.turnSpeed > 0) {
            GameWorld.turnSpeed = Math.max(0, GameWorld.turnSpeed - 1);
        } else if (GameWorld.turnSpeed < 0) {
            GameWorld.turnSpeed = Math.min(0, GameWorld.turnSpeed + 1);
        }

        GameWorld.arenaAngle += GameWorld.turnSpeed;
        if (GameWorld.arenaAngle > 0) {
            GameWorld.arenaAngle %= 360;
        } else if (GameWorld.arenaAngle < 0) {
            GameWorld.arenaAngle += 360;
        }

        if (!trophyEarned[21]) {
            trophyProgress[19] += Math.abs(GameWorld.turnSpeed);
            trophyProgress[20] += Math.abs(GameWorld.turnSpeed);
            trophyProgress[21] += Math.abs(GameWorld.turnSpeed);
        }
    }

    public final void paint(Graphics graphics) {
        switch(state) {
            case 1:
                GameRenderer.paintIntro(graphics);
                break;
            case 2:
                GameRenderer.paintLogo(graphics);
                break;
            case 3:
                GameRenderer.paintSoundQuestion(graphics);
                break;
            case 4:
                this.renderer.paintProgressBar(graphics);
                break;
            case 5:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                this.renderer.paintWheel(graphics);
                break;
            case 6:
                levelSelect.render(graphics);
                break;
            case 7:
            case 8:
                this.renderer.paintTrophies(graphics);
                break;
            case 9:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                this.renderer.paintWorld(graphics);
                break;
            case 26:
                this.renderer.paintCenterLabel(graphics);
                break;
            case 27:
                GameRenderer.paintSplash(graphics);
        }

        ++frameCount;
        ++animFrame;
        if (debugOverlayOn) {
            DebugOverlay.drawStats(graphics);
        }

    }

    public final void shutdown() {
        this.midlet.running = false;
        running = false;
    }

    public static void collectGarbage() {
        System.gc();
    }

    private static void checkCheatCode(char key) {
        if (key == "19771106".charAt(cheatIndex)) {
            ++cheatIndex;
        } else {
            cheatIndex = 0;
        }

        if (cheatIndex == "19771106".length()) {
            cheatUnlocked = true;
            cheatIndex = 0;
        }

        if (cheatUnlocked) {
            starTotal = 250;
            timeLimit = 61000L;
        }

    }

    public static boolean isLevelUnlocked(int index) {
        if (cheatUnlocked) {
            return true;
        } else {
            switch(index) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    if (completedLevels >= trophyThresholds[index]) {
                        return true;
                    }
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    if (starTotal >= trophyThresholds[index]) {
                        return true;
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    if (fiveStarLevels >= trophyThresholds[index]) {
                        return true;
                    }
                    break;
                case 17:
                case 18:
                    break;
                default:
                    if (trophyProgress[index] >= trophyThresholds[index]) {
                        return true;
                    }
                    break;
            }

            return false;
        }
    }

    public static int countCompletedLevels() {
        int count = 0;

        for(int index = 0; index < 50; ++index) {
            if (bestStars[index] > 0) {
                ++count;
            }
        }

        return count;
    }

    public static int countFiveStarLevels() {
        int count = 0;

        for(int index = 0; index < 50; ++index) {
            if (bestStars[index] == 5) {
                ++count;
            }
        }

        return count;
    }

    public static int sumTrophyPoints() {
        int total = 0;

        for(int index = 0; index < 25; ++index) {
            if (trophyEarned[index]) {
                total += trophyPoints[index];
            }
        }

        return total;
    }

    private static void resetSprites() {
        spriteX[0] = 160;
        spriteY[0] = 5;
        spriteWidth[0] = GameRenderer.imageWidths[8];
        spriteHeight[0] = GameRenderer.imageHeights[8];
        spriteX[1] = 160;
        spriteY[1] = GameRenderer.fonts[0].lineHeight;
        spriteWidth[1] = 0;
        spriteHeight[1] = 0;
        spriteX[2] = 160;
        spriteY[2] = -2 * GameRenderer.fonts[0].lineHeight;
        spriteWidth[2] = 320;
        spriteHeight[2] = 40;
        spriteX[3] = 0;
        spriteY[3] = 240;
        spriteWidth[3] = 320;
        spriteHeight[3] = 100;
        spriteX[4] = -GameRenderer.imageWidths[11];
        spriteY[4] = 150;
        spriteWidth[4] = GameRenderer.imageWidths[11];
        spriteHeight[4] = GameRenderer.imageHeights[11];
        spriteX[5] = 160;
        spriteY[5] = -60;
        spriteWidth[5] = 60;
        spriteHeight[5] = 56;
        spriteX[6] = 320 + GameRenderer.imageWidths[12];
        spriteY[6] = 150;
        spriteWidth[6] = GameRenderer.imageWidths[12];
        spriteHeight[6] = GameRenderer.imageHeights[12];
        spriteX[7] = 0;
        spriteY[7] = -60;
        spriteWidth[7] = 320;
        spriteHeight[7] = 60;
        spriteTargetHeight[7] = 60;
        spriteX[8] = 0;
        spriteY[8] = 300;
        spriteWidth[8] = 320;
        spriteHeight[8] = 60;
        spriteTargetHeight[8] = 60;
    }

    public static void animateSprites(int minStep, int divisor) {
        spritesMoving = false;

        for(int index = 0; index < 9; ++index) {
            int delta = spriteTargetX[index] - spriteX[index];
            int step;
            if (delta != 0) {
                step = Math.max(minStep, Math.abs(delta / divisor));
                if (Math.abs(delta) < step) {
                    spriteX[index] = spriteTargetX[index];
                } else if (delta > 0) {
                    spriteX[index] += step;
                } else if (delta < 0) {
                    spriteX[index] -= step;
                }
            }

            delta = spriteTargetY[index] - spriteY[index];
            if (delta != 0) {
                if (state != 15 && state != 17 && state != 18 || index != 7 && index != 8) {
                    step = Math.max(minStep, Math.abs(delta / divisor));
                } else {
                    step = 20;
                }

                if (Math.abs(delta) < step) {
                    spriteY[index] = spriteTargetY[index];
                } else if (delta > 0) {
                    spriteY[index] += step;
                } else if (delta < 0) {
                    spriteY[index] -= step;
                }
            }

            delta = spriteTargetWidth[index] - spriteWidth[index];
            if (delta != 0) {
                step = Math.max(minStep, (8 - divisor) * minStep);
                if (Math.abs(delta) < step) {
                    spriteWidth[index] = spriteTargetWidth[index];
                } else if (delta > 0) {
                    spriteWidth[index] += step;
                } else if (delta < 0) {
                    spriteWidth[index] -= step;
                }
            }

            delta = spriteTargetHeight[index] - spriteHeight[index];
            if (delta != 0) {
                step = Math.max(minStep, (8 - divisor) * minStep);
                if (Math.abs(delta) < step) {
                    spriteHeight[index] = spriteTargetHeight[index];
                } else if (delta > 0) {
                    spriteHeight[index] += step;
                } else if (delta < 0) {
                    spriteHeight[index] -= step;
                }
            }

            spriteVisible[index] = false;
            if ((spriteWidth[index] != 0 || spriteHeight[index] != 0) && (0 <= spriteX[index] && spriteX[index] < 320 || 0 <= spriteX[index] + spriteWidth[index] && spriteX[index] + spriteWidth[index] < 320)) {
                if (0 <= spriteY[index] && spriteY[index] < 240 || 0 <= spriteY[index] + spriteHeight[index] && spriteY[index] + spriteHeight[index] < 240) {
                    spriteVisible[index] = true;
                    spritesMoving = true;
                }
            }
        }

    }

    public static void saveScores() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            StringBuffer buffer = new StringBuffer();
            System.out.println("*** saveScores() ***");

            for(int index = 0; index < 50; ++index) {
                buffer.append(bestTimes[index]);
                buffer.append("#");
                buffer.append(bestScores[index]);
                buffer.append("#");
                buffer.append(bestStars[index]);
                buffer.append("#");
            }

            dataStream.writeUTF(buffer.toString());
            ResourceUtils.saveRecordStore("Scores", byteStream);
            dataStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public static void saveTrophies() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            StringBuffer buffer = new StringBuffer();
            System.out.println("*** saveTrophies() ***");

            for(int index = 0; index < 25; ++index) {
                buffer.append(trophyProgress[index]);
                buffer.append("#");
                buffer.append(trophyEarned[index] ? 1 : 0);
                buffer.append("#");
                buffer.append(trophyVisible[index] ? 1 : 0);
                buffer.append("#");
                buffer.append(trophyPending[index] ? 1 : 0);
                buffer.append("#");
            }

            dataStream.writeUTF(buffer.toString());
            ResourceUtils.saveRecordStore("Trophies", byteStream);
            dataStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public static void saveConfig() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            StringBuffer buffer = new StringBuffer();
            System.out.println("*** saveConfig() ***");
            buffer.append(currentLevel);
            buffer.append("#");
            buffer.append(defaultTurnDirection ? 1 : 0);
            buffer.append("#");
            buffer.append(vibrationEnabled ? 1 : 0);
            buffer.append("#");
            dataStream.writeUTF(buffer.toString());
            ResourceUtils.saveRecordStore("Config", byteStream);
            dataStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private String nextToken(String data) {
        if (data == null) {
            return "0";
        } else {
            String token;
            for(token = ""; data.charAt(this.parsePos) != '#'; ++this.parsePos) {
                token = token + data.charAt(this.parsePos);
            }

            ++this.parsePos;
            return token;
        }
    }

    private void loadScores() {
        try {
            DataInputStream dataStream;
            if ((dataStream = ResourceUtils.loadRecordStore("Scores")) == null) {
                saveScores();
                return;
            }

            String data = dataStream.readUTF();
            dataStream.close();
            this.parsePos = 0;
            System.out.println("*** loadScores() ***");

            for(int index = 0; index < 50; ++index) {
                bestTimes[index] = Long.parseLong(this.nextToken(data));
                bestScores[index] = Integer.parseInt(this.nextToken(data));
                bestStars[index] = Integer.parseInt(this.nextToken(data));
            }

            scoreTotal = RandomUtil.sum(bestScores);
            starTotal = RandomUtil.sum(bestStars);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void loadTrophies() {
        try {
            DataInputStream dataStream;
            if ((dataStream = ResourceUtils.loadRecordStore("Trophies")) == null) {
                saveTrophies();
                return;
            }

            String data = dataStream.readUTF();
            dataStream.close();
            this.parsePos = 0;
            System.out.println("*** loadTrophies() ***");

            for(int index = 0; index < 25; ++index) {
                trophyProgress[index] = Integer.parseInt(this.nextToken(data));
                trophyEarned[index] = Integer.parseInt(this.nextToken(data)) == 1;
                trophyVisible[index] = Integer.parseInt(this.nextToken(data)) == 1;
                trophyPending[index] = Integer.parseInt(this.nextToken(data)) == 1;
            }

            earnedTrophies = RandomUtil.countTrue(trophyEarned);
            earnedPoints = sumTrophyPoints();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void loadConfig() {
        try {
            DataInputStream dataStream;
            if ((dataStream = ResourceUtils.loadRecordStore("Config")) == null) {
                saveConfig();
                return;
            }

            String data = dataStream.readUTF();
            dataStream.close();
            this.parsePos = 0;
            System.out.println("*** loadConfig() ***");
            currentLevel = Integer.parseInt(this.nextToken(data));
            defaultTurnDirection = Integer.parseInt(this.nextToken(data)) == 1;
            vibrationEnabled = Integer.parseInt(this.nextToken(data)) == 1;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public final void showNotify() {
        this.midlet.startApp();
    }

    public final void hideNotify() {
        this.midlet.pauseApp();
    }

    public final void keyPressed(int keyCode) {
        lastKeyCode = keyCode;
        lastKeyTime = System.currentTimeMillis();
        input.pressKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        input.releaseKey(keyCode);
    }

    public final void runLoop() {
        running = true;

        while(running) {
            frameTime = System.currentTimeMillis() - startTime;
            this.updateState();
            this.repaint();
            this.serviceRepaints();
            long now = System.currentTimeMillis() - startTime;
            if (now - frameTime < 66L) {
                sleepFrame(66 - (int)(now - frameTime));
            } else {
                sleepFrame(5);
            }
        }

    }

    private static void sleepFrame(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
        }

    }
}
