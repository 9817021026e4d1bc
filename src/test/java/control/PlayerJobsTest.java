package control;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerJobsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
    }

    @Test
    public void job01StartShowsMainMenuWithMusic() throws Exception {
        assertEquals("MainMenu", Phone.currentName());
        Object music = Phone.getStatic("unnamed.MusicPlayer", "instance");
        assertNotNull(Phone.get(music, "player"));
    }
}
