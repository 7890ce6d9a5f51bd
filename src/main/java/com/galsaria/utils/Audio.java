/*
 * Keeps the game's sound effects and music as static state, loaded from an AssetManager or
 * straight from internal files. Effects are requested with playSound or playSoundPitched, which
 * only raise a per-sound flag that processTriggersTick turns into actual playback once per tick,
 * with a short lockout against repeats. Music is held as up to three Music streams (calm, fight,
 * ambient): getMusic and getAmbient build the streams, playBackgroundMusic starts them, and
 * setMusicVolumes plus handleCrossFade move their volumes toward target levels. initSounds must
 * run before any play request, because it loads the effects and allocates the trigger arrays that
 * playSound indexes.
 */
package com.galsaria.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.galsaria.snakecore.Globals;

public class Audio {
    /**
     * Both flags gate playback only: playSoundDirect, playSoundPitchedDirect and the music methods
     * check them at call time, so turning one off stops new playback but does not halt sounds that
     * are already playing.
     */
    public static boolean useSFX, useMusic;			//can be turned off with this
    public static boolean useSamsungSafety=false;
    public static boolean useAmbient;
    public static String soundRoot = "audio/";	// sound folder, this is prepended to the file
    public static String soundFormat = ".mp3";	// extension appended to the sound files

    static final private int noPitch = 0;	// pitch flags for the loop sounds
    static final private int usePitch = 1;
    /**
     * Index of the only loop slot; myLoopSounds and myLoopIDS are both addressed through it.
     */
    public static final int loopTAP = 0;
    public static final int loopMax = 1;						// how many loops can run at the same time

    // soundeffects
    public static int 	FX_SPLASH 			= 0;
    public static int 	FX_UISELECT 		= 1;
    public static int 	FX_BOTAPPEAR		= 2;
    public static int 	FX_EXPLODE1			= 3;
    public static int 	FX_FLAMER			= 4;
    public static int 	FX_DEBRISSTONES		= 5;
    public static int 	FX_DEBRISMETAL		= 6;
    public static int 	FX_SHOOT01			= 7;
    public static int 	FX_ALIENSHOOT01		= 8;
    public static int 	FX_ALIENSHOOT02		= 9;
    public static int 	FX_GORESPLAT		= 10;
    public static int 	FX_VOICE_RESEARCHCOMPLETE= 11;
    public static int 	FX_DIRTFALL 		= 12;
    public static int 	FX_SHELLFALL 		= 13;
    public static int 	FX_VOLTAGE 			= 14;
    public static int 	FX_IMPACT 			= 15;
    public static int 	FX_PAIN01 			= 16;
    public static int 	FX_PAIN02 			= 17;
    public static int 	FX_PAIN03 			= 18;
    public static int 	FX_GAMEOVER			= 19;
    public static int 	FX_GETREADY 		= 20;
    public static int 	FX_GO		 		= 21;
    public static int 	FX_ALIENDEATH 		= 22;
    public static int 	FX_VICTORY	 		= 23;
    public static int 	FX_DANGER			= 24;
    public static int 	FX_CHEERING 		= 25;
    public static int 	FX_ARMY01 			= 26;
    public static int 	FX_ARMY02 			= 27;
    public static int 	FX_ARMY03 			= 28;
    public static int 	FX_ARMY04 			= 29;
    public static int 	FX_ARMY05 			= 30;
    public static int 	FX_RECRUIT01 		= 31;
    public static int 	FX_RECRUIT02 		= 32;
    public static int 	FX_RECRUIT03 		= 33;
    public static int 	FX_RECRUIT04 		= 34;
    public static int 	FX_RECRUIT05 		= 35;
    public static int 	FX_ARMYTAKEFIRE 	= 36;
    public static int 	FX_ARMYRELOADING 	= 37;
    public static int 	FX_COMBO1 			= 38;
    public static int 	FX_COMBO2 			= 39;
    public static int 	FX_COMBO3 			= 40;
    public static int 	FX_COMBO4 			= 41;
    public static int 	FX_ACIDSPLAT 		= 42;
    public static int 	FX_SCREAM 			= 43;
    public static int 	FX_WHISTLE	 		= 44;
    public static int 	FX_TENTACLE	 		= 45;
    public static int 	FX_ALIENDEFEAT	 	= 46;
    public static int 	FX_BLOBDIE	 		= 47;
    public static int 	FX_BLOBPAIN	 		= 48;
    public static int 	FX_DOCOK			= 49;
    public static int 	FX_COUNT1 			= 50;
    public static int 	FX_COUNT2 			= 51;
    public static int 	FX_COUNT3 			= 52;
    public static int 	FX_COUNT4 			= 53;
    public static int 	FX_COUNT5 			= 54;
    public static int 	FX_POWERUP			= 55;
    public static int 	FX_UI_APPEAR		= 56;
    public static int 	FX_UI_DISAPPEAR		= 57;
    public static int 	FX_UI_SELECTED_2	= 58;
    public static int 	FX_UI_TAP			= 59;
    public static int 	FX_SHIELD			= 60;
    public static int 	FX_GOGOGO			= 61;
    public static int 	FX_HOWDY			= 62;


    /**
     * Array sizes are taken from this value, so it must equal the number of entries in
     * soundEffectFile (63 here); each FX_ constant is the index of its file name in that list, so
     * a new sound needs a constant, a name at the matching position and a larger FX_MAX.
     */
    public static int 	FX_MAX 		 	= 63;

    // pairs of { sound, pitch flag } per loop
    static private final int [] myLoopSounds = { FX_UI_TAP, noPitch };
    /**
     * Playback instance id for each loop slot, or -1 when the slot is free; playLoop only starts a
     * sound in a free slot, and stopLoop and stopAllLoops set it back to -1.
     */
    static private long [] myLoopIDS = new long [ loopMax ];

    /**
     * Base names without folder or extension, in FX_ index order; each one is turned into a path
     * as soundRoot + name + soundFormat, for example "audio/fx_shoot01.mp3".
     */
    public static String [] soundEffectFile = { "fxsplash", "fxuiselect", "fx_botappear", "fx_explode01", "fx_flamer", "fx_debristones", "fx_debrismetal", "fx_shoot01",
            "fx_alienshoot01", "fx_alienshoot02", "fx_goresplat", "fx_voice_researchcomplete", "fx_dirtfall", "fx_shellfall", "fx_voltage", "fx_impact",
            "fx_pain01", "fx_pain02", "fx_pain03", "fx_gameover", "fx_getready", "fx_go", "fx_aliendeath", "fx_victory", "fx_danger", "fx_cheering",
            "fx_army01", "fx_army02", "fx_army03", "fx_army04", "fx_army05", "fx_recruit01", "fx_recruit02", "fx_recruit03", "fx_recruit04",
            "fx_recruit05", "fx_armytakefire", "fx_armyreloading", "fx_combo1", "fx_combo2", "fx_combo3", "fx_combo4", "fx_acidsplat",
            "fx_scream", "fx_whistle", "fx_tentacle", "fx_aliendefeat", "fx_blobdie", "fx_blobpain", "fx_docok",
            "fx_count1", "fx_count2", "fx_count3", "fx_count4", "fx_count5", "fx_powerup", "fx_ui_appear", "fx_ui_disappear",
            "fxuicancel", "fx_uitap", "fx_shield", "fx_gogogo", "fx_howdy"
    };


    /**
     * getMusic replaces only fightGameMusic and getAmbient replaces only ambientMusic;
     * calmGameMusic is not assigned in this class, so every calm branch is skipped while it stays
     * null.
     */
    public static Music fightGameMusic=null, calmGameMusic=null, ambientMusic=null;
    /**
     * The current and target volumes below are absolute gains, already scaled by MusicVolume;
     * handleCrossFade moves each current value one step toward its target per call.
     */
    public static float fightMusicVolume=0;
    public static float calmMusicVolume=0;
    public static float fightMusicTargetVolume=0;
    public static float calmMusicTargetVolume=0;

    /**
     * SoundVolume is divided by 10 to give a gain, so 7 plays at 0.7, while MusicVolume and
     * AmbientVolume are divided by 1000 and then multiplied by a caller's multiplier.
     */
    public static int MusicVolume, AmbientVolume, SoundVolume;
    private static int oldMusicVolume, oldSoundVolume;

    /**
     * Indexed by the FX_ constants; soundEffectLoaded marks which slots may be played, and every
     * play path checks it first.
     */
    public static Sound [] soundEffects = new Sound[ FX_MAX ];
    public static boolean [] soundEffectLoaded = new boolean[ FX_MAX ];
    /**
     * Allocated by initSounds with one entry per sound file; until then playSound and
     * playSoundPitched cannot be used.
     */
    public static boolean[] triggerSound;
    public static boolean[] triggerSoundPitched;
    public static int[] triggerSoundDelay;
    /**
     * Number of processTriggersTick calls during which a sound refuses new requests after one is
     * accepted.
     */
    public static int AudioDelayTimer=4;
    public static int lastMusicID;
    /**
     * -1 means no lock; any other value makes getMusic ignore requests for other tracks.
     */
    public static int forcedMusic;            // lock music to one track

    // preload resources
    public static final void preLoadassets( AssetManager manager ) {
        // Queues every effect on the manager without waiting for it; the manager must finish
        // loading before loadSoundPool is called with preLoaded set to true.
        for( int f=0; f<soundEffectFile.length; f++ ) {
            if ( soundEffectFile[f].indexOf( ".wav" ) > 0 ) {
                manager.load( soundRoot +soundEffectFile[f], Sound.class );
            } else {
                manager.load( soundRoot +soundEffectFile[f] + soundFormat, Sound.class );
            }
        }
        Globals.debug( "soundeffects loaded:" + 0 );
    }


    public static void initSounds( AssetManager manager, boolean preLoaded ) {
        Globals.debug("Audio initialised");
        Audio.loadSoundPool( manager, preLoaded );

        // -1 means no track has been requested yet.
        lastMusicID = -1;
        triggerSound = new boolean[ soundEffectFile.length ];
        triggerSoundPitched = new boolean[ soundEffectFile.length ];
        triggerSoundDelay = new int[ soundEffectFile.length ];
        for( int tr=0; tr< triggerSound.length; tr++ ) {
            triggerSound[ tr] = false;
            triggerSoundPitched[ tr ] = false;
            triggerSoundDelay[ tr ] = 0;
        }
        // Starting with no music lock, so the first getMusic call always loads its track.
        forcedMusic = -1;
        // Runs after loadSoundPool, because stopLoop only stops a loop whose sound is marked as
        // loaded.
        Audio.resetLoops();

    }

    /**
     * Fills soundEffects either by fetching assets the manager already holds or by creating each
     * Sound directly from internal files, and marks every slot as loaded.
     */
    public static final void loadSoundPool( AssetManager manager, boolean preLoaded ) {
        int p=0;

        // get the soundpool stuff
        if ( preLoaded ) {
            // A name containing ".wav" past its first character is treated as a full file name and
            // gets no soundFormat suffix; the same test is used when the files are queued, so both
            // build the same key.
            for( p=0; p < soundEffectFile.length; p++ ) {
                if ( soundEffectFile[p].indexOf( ".wav" ) > 0 ) {
                    soundEffects[ p ] = manager.get(soundRoot + soundEffectFile[p], Sound.class);
                } else {
                    soundEffects[ p ] = manager.get(soundRoot + soundEffectFile[p] + soundFormat, Sound.class);
                }
                soundEffectLoaded[p] = true;
            }
        } else {
            // Loads each file synchronously; here soundFormat is appended to every name.
            for( p=0; p < soundEffectFile.length; p++ ) {
                soundEffects[p] = Gdx.audio.newSound( Gdx.files.internal( soundRoot + soundEffectFile[p] + soundFormat ) );
                soundEffectLoaded[p] = true;
            }
        }
    }

    /**
     * Frees each Sound and clears its slot; the loaded flags are left as they are.
     */
    public static final void dumpSoundPool() {
        for (int p = 0; p < soundEffectFile.length; p++) {
            if(soundEffects[p] !=null) {
                soundEffects[p].dispose();
                soundEffects[p] = null;
            }
        }
    }

    /**
     * Meant to run once per game tick: it counts every lockout down by one, plays each sound
     * flagged since the last tick once, then clears the flags. A sound flagged both plain and
     * pitched plays twice in the same tick.
     */
    public static final void processTriggersTick() {
        if ( triggerSound == null ) return;
        for( int tr=0; tr < triggerSound.length; tr++ ) {
            if ( triggerSoundDelay[tr] > 0 ) triggerSoundDelay[tr]--;
            if ( triggerSound[ tr ] ) {
                playSoundDirect( tr );
            }
            if ( triggerSoundPitched[ tr ] ) {
                playSoundPitchedDirect( tr );
            }
            triggerSound[ tr ] = false;
            triggerSoundPitched[ tr ] = false;
        }
    }

    /**
     * Requests a sound for the next tick. Example with AudioDelayTimer 4: the accepted request
     * sets the delay to 4, the next tick plays it and lowers the delay to 3, and further requests
     * are dropped until three more ticks bring it to 0.
     */
    public static final void playSound( int snd ) {
        if ( triggerSoundDelay[ snd ] > 0 ) return;
        triggerSound[ snd ] = true;
        triggerSoundDelay[ snd ] = AudioDelayTimer;
    }

    /**
     * Same lockout as playSound, and it shares the same delay counter, so a plain request also
     * blocks a pitched request for the same sound.
     */
    public static final void playSoundPitched( int snd ) {
        if ( triggerSoundDelay[ snd ] > 0 ) return;
        triggerSoundPitched[ snd ] = true;
        triggerSoundDelay[ snd ] = AudioDelayTimer;
    }


    public static final void playUIDeselect(){
    }

    public static final void playUISelect() {
        playSound( FX_UISELECT );
    }

    /**
     * Stops whatever each slot holds and frees it, so that playLoop can start its sound again.
     */
    public static final void resetLoops() {
        for( int l=0; l< myLoopIDS.length; l++ ) {
            stopLoop( l );
            myLoopIDS[ l ] = -1;
        }
    }

    /**
     * Does nothing if the slot already has a running instance, so repeated calls never stack
     * copies of the loop.
     */
    public static final void playLoop( int loopID ) {
        if ( myLoopIDS[ loopID ] == -1 ) {
            // myLoopSounds stores two ints per slot: the sound index at loopID*2 and the pitch
            // flag at loopID*2+1.
            if ( soundEffectLoaded[ myLoopSounds[ (loopID*2) + 0 ] ] ) {
                if ( myLoopSounds[ (loopID*2) + 1 ] == noPitch ) {
                    myLoopIDS[ loopID ] = playSoundDirect( myLoopSounds[ (loopID*2) + 0 ] );
                } else {
                    myLoopIDS[ loopID ] = playSoundPitchedDirect( myLoopSounds[ (loopID*2) + 0 ] );
                }
                // The instance id returned by play is what marks this one playback as looping;
                // other plays of the same Sound are not affected.
                soundEffects[ myLoopSounds[ loopID ] ].setLooping( myLoopIDS[ loopID ], true );
            }
        }
    }

    /**
     * Only stops the instance this slot started, and frees the slot only when its sound is marked
     * as loaded.
     */
    public static final void stopLoop( int loopID ) {
        if ( myLoopIDS[ loopID ] != -1 ) {
            if ( soundEffectLoaded[ myLoopSounds[ (loopID*2) + 0 ] ] ) {
                soundEffects[ myLoopSounds[ (loopID*2) + 0 ] ].stop( myLoopIDS[ loopID ] );
                myLoopIDS[ loopID ] = -1;
            }
        }
    }

    /**
     * Unlike stopLoop this does not check the loaded flag before stopping.
     */
    public static final void stopAllLoops() {
        for( int l=0; l < loopMax; l++ ) {
            if ( myLoopIDS[ l ] != -1 ) {
                soundEffects[ myLoopSounds[ l*2 ] ].stop( myLoopIDS[ l ] );
                myLoopIDS[ l ] = -1;
            }
        }
    }

    /**
     * Returns the libGDX instance id, or -1 when effects are off or the sound is not loaded, which
     * playLoop stores as a free slot.
     */
    public static final long playSoundDirect( int snd ) {
        if (useSFX && soundEffectLoaded[snd]) {
            return soundEffects[snd].play(SoundVolume / 10f);
        } else {
            return -1;
        }
    }

    /**
     * Plays at the normal volume, then changes the pitch of just that instance; for example a
     * random value of 5 gives (5 + 90) / 100 = 0.95.
     */
    public static final long playSoundPitchedDirect( int snd ) {
        long id=-1;
        if ( useSFX && soundEffectLoaded[ snd ] ) {
            id = soundEffects[snd].play((SoundVolume / 10f));
            soundEffects[snd].setPitch(id, (Globals.getRandomForcedUnseeded(10) + 90) / 100f);
        }
        return id;
    }



    /**
     * Builds the Music stream for a track id without starting it; playBackgroundMusic or
     * updateVolumes starts it. iOS builds load the mp3 copy and other platforms the ogg copy.
     */
    public static final void getMusic( int musicID ) {
        // use forced music? The forced track then keeps playing.
        if ( forcedMusic != -1 ) {
            // With a lock set, a request for any other track returns before the playing track is
            // touched, so it keeps playing.
            if ( musicID != forcedMusic ) return;
        }
        // The old stream is stopped and disposed before the new one is assigned, so the previous
        // track is released.
        if (fightGameMusic != null) {
            fightGameMusic.stop();
            fightGameMusic.dispose();
        }

        // Ids other than 1, 2, 3 and 100 fall to the default branch and load the same tune as id
        // 1.
        switch( musicID ) {
            default:
                if (Globals.isIOS) {
                        fightGameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/tune1.mp3"));
                    } else {
                        fightGameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/tune1.ogg"));
                }
                break;

            case 1:
                    if (Globals.isIOS) {
                        fightGameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/tune1.mp3"));
                    } else {
                        fightGameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/tune1.ogg"));
                    }
                break;

            case 2:
                    if (Globals.isIOS) {
                        fightGameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/tune2.mp3"));
                    } else {
                        fightGameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/tune2.ogg"));
                    }
                break;

            case 3:
                if (Globals.isIOS) {
                        fightGameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/tune3.mp3"));
                    } else {
                        fightGameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/tune3.ogg"));
                    }
                break;
            case 100:
                    if (Globals.isIOS) {
                        fightGameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/maploop.mp3"));
                    } else {
                        fightGameMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/maploop.ogg"));
                    }
                break;
        }

        // Records the id requested, whether or not it matched a listed case.
        lastMusicID = musicID;
    }

    /**
     * Replaces the ambient stream after stopping and disposing the old one; every id loads the
     * same file.
     */
    public static final void getAmbient(int ambientID) {
        if (ambientMusic != null) {
            ambientMusic.stop();
            ambientMusic.dispose();
        }
        if (Globals.isIOS) {

                ambientMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/ambient01.mp3"));

        } else {
            ambientMusic = Gdx.audio.newMusic(Gdx.files.internal("audio/ambient01.ogg"));
        }
    }

    /**
     * Stops all three music streams but leaves sound effects and loops running.
     */
    public static final void stopAllSounds() {
        if ( calmGameMusic != null ) calmGameMusic.stop();
        if ( fightGameMusic != null ) fightGameMusic.stop();
        if ( ambientMusic != null ) ambientMusic.stop();
    }

    /**
     * Volume example: AmbientVolume 500 with multiplier 1 gives 0.5.
     */
    public static final void playAmbient( int multiplier ) {
        if ( useAmbient ) {
            if ( ambientMusic != null ) {
                ambientMusic.play();
                ambientMusic.setVolume( (AmbientVolume/1000f)*multiplier );
                ambientMusic.setLooping( true );
            }
        }
    }

    /**
     * Starts each existing stream looping at MusicVolume / 1000 times its multiplier; for example
     * MusicVolume 10 and fightMultiplier 80 give 0.8.
     */
    public static final void playBackgroundMusic( int calmMultiplier, int fightMultiplier ) {
        if ( useMusic ) {

            if ( calmGameMusic != null ) {
                calmGameMusic.play();
                calmGameMusic.setVolume( (MusicVolume/1000f)*calmMultiplier );
                calmGameMusic.setLooping( true );
            }
            if ( fightGameMusic != null) {
                fightGameMusic.play();
                fightGameMusic.setVolume( (MusicVolume/1000f)*fightMultiplier );
                fightGameMusic.setLooping( true );
            }
            // Immediate mode also sets the current fade volumes to the targets, so a later
            // handleCrossFade does not fade from stale values.
            setMusicVolumes( calmMultiplier, fightMultiplier, true );
        }
    }

    /**
     * Without immediate, only the targets change and handleCrossFade must be called each tick to
     * move the volumes toward them.
     */
    public static final void setMusicVolumes( int calmMultiplier, int fightMultiplier, boolean immediate ) {
        if ( useMusic ) {
            calmMusicTargetVolume = (MusicVolume/1000f)*calmMultiplier;
            fightMusicTargetVolume = (MusicVolume/1000f)*fightMultiplier;
            if ( immediate ) {
                calmMusicVolume = calmMusicTargetVolume;
                fightMusicVolume = fightMusicTargetVolume;
                updateVolumes();
            }
        }
    }

    /**
     * Each call moves each volume one fixed step toward its target and clamps it there, so it
     * never overshoots. Example: fight going from 0 to 0.8 rises 0.082 per call and reaches 0.8 on
     * the tenth call, since 0.82 is clamped.
     */
    public static final void handleCrossFade() {

        // Calm music falls by 0.082 and rises by 0.062 per call, while fight music does the
        // reverse, so the track that is coming in rises faster than the other one fades.
        if ( calmMusicVolume > calmMusicTargetVolume ) {
            calmMusicVolume -= 0.082f;
            if ( calmMusicVolume <= calmMusicTargetVolume ) calmMusicVolume = calmMusicTargetVolume;
        } else if ( calmMusicVolume < calmMusicTargetVolume ) {
            calmMusicVolume += 0.062f;
            if ( calmMusicVolume >= calmMusicTargetVolume ) calmMusicVolume = calmMusicTargetVolume;
        }

        if ( fightMusicVolume > fightMusicTargetVolume ) {
            fightMusicVolume -= 0.062f;
            if ( fightMusicVolume <= fightMusicTargetVolume ) fightMusicVolume = fightMusicTargetVolume;
        } else if ( fightMusicVolume  < fightMusicTargetVolume ) {
            fightMusicVolume += 0.082f;
            if ( fightMusicVolume >= fightMusicTargetVolume ) fightMusicVolume = fightMusicTargetVolume;
        }

        updateVolumes();
    }


    /**
     * Restarts any stream that is not playing, so a call from handleCrossFade or an immediate
     * setMusicVolumes also resumes tracks paused by stopBackgroundMusic.
     */
    public static final void updateVolumes() {
        if ( !useMusic) return;
        if ( calmGameMusic != null ) {
            if ( !calmGameMusic.isPlaying() ) calmGameMusic.play();
            calmGameMusic.setVolume( calmMusicVolume );
        }
        if ( fightGameMusic != null ) {
            if ( !fightGameMusic.isPlaying() ) fightGameMusic.play();
            fightGameMusic.setVolume( fightMusicVolume );
        }

    }


    /**
     * Pauses instead of stopping, so a later play resumes at the same position.
     */
    public static final void stopBackgroundMusic() {
        if ( useMusic ) {
            if ( calmGameMusic != null ) {
                if ( calmGameMusic.isPlaying() ) calmGameMusic.pause();
            }
            if ( fightGameMusic != null ) {
                if ( fightGameMusic.isPlaying() ) fightGameMusic.pause();
            }
            if ( ambientMusic != null ) {
                if ( ambientMusic.isPlaying() ) ambientMusic.pause();
            }

        }
    }

    /**
     * Loops drop to half their normal gain (SoundVolume / 20 instead of / 10), and the music
     * switches immediately to calm 0 and fight 20; with MusicVolume 10 that gives a fight volume
     * of 0.2.
     */
    public static final void softenVolumes() {
        for( int n=0; n < loopMax; n++ ) {
            if ( myLoopIDS[ n ] != -1 ) {
                soundEffects[ myLoopSounds[ n ] ].setVolume( myLoopIDS[n], SoundVolume/20f );
            }
        }
        setMusicVolumes( 0, 20, true );
    }

    /**
     * Returns loops to the normal SoundVolume / 10 gain and sets fight music to multiplier 80,
     * which is 0.8 when MusicVolume is 10.
     */
    public static final void hardenVolumes() {
        for( int n=0; n < loopMax; n++ ) {
            if ( myLoopIDS[ n ] != -1 ) {
                soundEffects[ myLoopSounds[ n ] ].setVolume( myLoopIDS[n], SoundVolume/10f );
            }
        }
        setMusicVolumes( 0, 80, true );
    }

}
