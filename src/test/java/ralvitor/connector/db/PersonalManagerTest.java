package ralvitor.connector.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;

@RunWith(RobolectricTestRunner.class)
public class PersonalManagerTest {

    @Test
    public void cardAddedListedRemovedThenHidden() {
        PersonalManager manager = PersonalManager.getInstance();
        Profile card = new PersonalProfile(SocialType.NONE, "Jane", "Doe", null, "Paris", "ACME", "jane@example.com");
        manager.addItem(card);
        manager.updateSynced(card, 0);

        List<Profile> cards = manager.getList();
        assertEquals(1, cards.size());
        assertEquals("Jane Doe", cards.get(0).getFullName());
        assertEquals(card.getKey(), cards.get(0).getKey());
        assertEquals(1, manager.getNotSyncedList().size());

        manager.markRemoved(cards.get(0));
        assertTrue(manager.getList().isEmpty());
    }
}
