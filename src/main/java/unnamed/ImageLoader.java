/*
 * Maps a numeric image id to a PNG under /images and creates a new Image from it on each call. It
 * returns null when the id has no case or the resource cannot be read. Ids fall into groups: menu
 * and interface graphics from -1 to 9, the eight team sheets from 10 to 17, pitch backgrounds from
 * 20 to 26, and ball, scenery and effect images in the 30s and 40s. Callers pass an id and use the
 * returned image directly, so on failure they receive null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images on demand by id.
 */
public final class ImageLoader {

    /**
     * Team ids run consecutively from 10 to 17 in the same order as the team names in FMaya,
     * because callers build them as CHAAK plus a team index; renumbering one breaks that
     * arithmetic.
     */
    public static final byte CHAAK = 10;
    public static final byte MICTLAN = 11;
    public static final byte QUETZAL = 12;
    public static final byte TEZCAL = 13;
    public static final byte XAMAN = 14;
    public static final byte TLALOC = 15;
    public static final byte YALUK = 16;
    public static final byte XOLOTL = 17;
    
    /**
     * Background ids run from 20 to 26, and several of them resolve to the same image file in
     * loadImage.
     */
    public static final byte CAMPO1 = 20;
    public static final byte CAMPO2 = 21;
    public static final byte CAMPO3 = 22;
    public static final byte CAMPO4 = 23;
    public static final byte CH = 24;
    public static final byte TL = 25;
    public static final byte ON = 26;
    
    public static final byte BALON = 31;
    public static final byte SOMBRABALL = 32;
    
    public static final byte CRISTAL = 47;
    
    /**
     * The raven and flame ids interleave from 43 to 46 and CRISTAL sits at 47; every id must stay
     * distinct, or the switch in loadImage will not compile.
     */
    public static final byte RAMAS1 = 41;
    public static final byte RAMAS2 = 42;
    public static final byte CUERVO1 = 43;
    public static final byte CUERVO2 = 45;
    
    public static final byte LLAMA1 = 44;
    public static final byte LLAMA2 = 46;
    
    /**
     * MAIN1 is negative; loadImage takes an int, so the byte widens with its sign and still
     * matches its case.
     */
    public static final byte MAIN1 = -1;
    public static final byte MAIN2 = 0;
    public static final byte SUBMENUS = 1;
    public static final byte GAMEOVER = 7;
    public static final byte WIN = 8;
    public static final byte ICONOS = 9;
    
    public static final byte ARROW_U = 2;
    public static final byte ARROW_D = 3;
    public static final byte ARROW_R = 4;
    public static final byte ARROW_L = 5;
    
    public static final byte SCROLL = 6;
    
    /**
     * Loads an image
     * @param id image id
     * @return the image, or null if it could not be loaded
     */
    public static Image loadImage(int id) 
    {
        // Stays null for any id without a case, and also for a failed load, because the assignment
        // happens only after createImage succeeds.
        Image img = null;
       
        try
        {
            // Each branch makes exactly one createImage call, so a missing file affects only the
            // id that was asked for.
            switch(id)
            {
                 //General

                case MAIN1:
                   img = Image.createImage("/images/main1.png");
                    break;
                case MAIN2:
                    img = Image.createImage("/images/main2.png");
                    break;

                case SUBMENUS:
                    img = Image.createImage("/images/sub_menus.png");
                    break;

                case GAMEOVER:
                    img = Image.createImage("/images/game_over.png");
                    break;
                    
                case WIN:
                    img = Image.createImage("/images/win.png");
                    break;
                    
                case ICONOS:
                    img = Image.createImage("/images/iconos.png");
                    break;
                    
                case ARROW_U:
                    img = Image.createImage("/images/arrow_up.png");
                    break;

                case ARROW_D:
                    img = Image.createImage("/images/arrow_down.png");
                    break;
    
                case ARROW_R:
                    img = Image.createImage("/images/arrow_right.png");
                    break;
                    
                case ARROW_L:
                    img = Image.createImage("/images/arrow_left.png");
                    break;
                    
                case SCROLL:
                    img = Image.createImage("/images/scroll.png");
                    break;
                    
                //Game
        
                case CHAAK:
                    img = Image.createImage("/images/chaak.png");
                    break;
                    
                case MICTLAN:
                    img = Image.createImage("/images/mictlan.png");
                    break;
                case QUETZAL:
                    img = Image.createImage("/images/quetzal.png");
                    break;
                case TEZCAL:
                    img = Image.createImage("/images/tezcal.png");
                    break;
                case XAMAN:
                    img = Image.createImage("/images/xaman.png");
                    break;
                case TLALOC:
                    img = Image.createImage("/images/tlaloc.png");
                    break;
                case YALUK:
                    img = Image.createImage("/images/yaluk.png");
                    break;
                case XOLOTL:
                    img = Image.createImage("/images/xolotl.png");
                    break;
                                        
                //Fondos
                case CAMPO1:
                    img = Image.createImage("/images/campo1.png");
                    break;
                case CAMPO2:
                    // CAMPO2 reads campo4.png, the same file as TL, while CH and ON both read
                    // campo2.png and CAMPO1 and CAMPO4 both read campo1.png; only CAMPO3 has a
                    // file of its own.
                    img = Image.createImage("/images/campo4.png");
                    break;
                case CAMPO3:
                    img = Image.createImage("/images/campo3.png");
                    break;
                    
                case CH:
                    img = Image.createImage("/images/campo2.png");
                    break;
                case TL:
                    img = Image.createImage("/images/campo4.png");
                    break;
                case ON:
                    img = Image.createImage("/images/campo2.png");
                    break;
                case CAMPO4:
                    img = Image.createImage("/images/campo1.png");
                    break;
                    
                //Particle
                case BALON:
                    img = Image.createImage("/images/balon.png");
                    break;
                case SOMBRABALL:
                    img = Image.createImage("/images/sombraball.png");
                    break;
                case CRISTAL:
                    img = Image.createImage("/images/cristal.png");
                    break;
                    
                case RAMAS1:
                    img = Image.createImage("/images/ramas1.png");
                    break;
                case RAMAS2:
                    img = Image.createImage("/images/ramas2.png");
                    break;
                case CUERVO1:
                    img = Image.createImage("/images/cuervo1.png");
                    break;
                case LLAMA1:
                    img = Image.createImage("/images/llama1.png");
                    break;

                case CUERVO2:
                    img = Image.createImage("/images/cuervo2.png");
                    break;
                case LLAMA2:
                    img = Image.createImage("/images/llama2.png");
                    break;
                // Unknown ids fall through silently: no message is printed and null comes back.
                default:
                    break;
            }
        } catch (IOException exception) {
            // Image.createImage throws IOException when the resource is missing or cannot be
            // decoded; the message goes to standard output without the id or path, and the method
            // then returns null.
            System.out.print("Unable to load some images");
        }
        // Nothing is cached, so repeated loads of one id decode the file again and return a
        // separate Image each time.
        return img;
    }
}
