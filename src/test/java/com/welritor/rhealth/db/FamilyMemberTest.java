/*
 * Checks that a downloaded family-member array is stored and then read back through DBInterface
 * and FamilyMember. The test builds reply JSON with the member helper and passes it to
 * FamilyMember.handleDownloadData. It then queries the database and builds FamilyMember objects by
 * id to read their fields. The shared DBInterface instance must have initDbHelp called before any
 * download or query. A second download for the same member and label GUID shows that the stored
 * value is replaced, and deleteHomeUser then removes a member from the lists.
 */
package com.welritor.rhealth.db;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FamilyMemberTest {
    /**
     * One mapper is shared by the helper and the test, and here it only builds nodes.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** A member as the family sync's reply carries it; labels are GUID, KEY, VALUE triples. */
    public static ObjectNode member(String id, String name, String relation, int self, long created, String state, String... labels) {
        // CREATED and UPDATED always get the same value, so ordering can only depend on the
        // creation time. The test treats a STATE of 0 as deleted and an ISONESELF of 1 as the user
        // themself.
        ObjectNode member = JSON.createObjectNode().put("ID", id).put("USERNAME", name).put("RELATIONSHIP", relation)
                .put("ISONESELF", self).put("CREATED", created).put("UPDATED", created).put("STATE", state);
        ArrayNode array = member.putArray("JSON");
        // Labels are read three at a time, so a count that is not a multiple of three makes
        // labels[i + 1] or labels[i + 2] throw ArrayIndexOutOfBoundsException. With no labels, the
        // JSON array stays empty.
        for (int i = 0; i < labels.length; i += 3) {
            array.addObject().put("GUID", labels[i]).put("USERID", id).put("KEY", labels[i + 1]).put("VALUE", labels[i + 2]);
        }
        return member;
    }

    /**
     * The list order is kept so the assertions can check how the loads sort.
     */
    private static List<String> ids(List<HomeUserEntity> users) {
        List<String> out = new ArrayList<>();
        for (HomeUserEntity user : users) {
            out.add(user.getId());
        }
        return out;
    }

    @Test
    public void downloadedMembersAndLabelsAreReadBackWithDefaultsAndALabelIsReplacedByItsGuid() {
        DBInterface db = DBInterface.instance();
        // The helper has to be initialised on the Robolectric application before
        // handleDownloadData can write anything.
        db.initDbHelp(RuntimeEnvironment.getApplication(), "rhealth_family.db");
        FamilyMember.handleDownloadData(JSON.createArrayNode()
                .add(member("m1", "张伟", "0", 1, 100, "1", "g1", "HEIGHT", "180", "g2", "SEX", "0", "g3", "BIRTHDAY", "1990-05-01",
                        "g4", "AVATAR", "3"))
                .add(member("m2", "张小明", "4", 0, 200, "1"))
                .add(member("m3", "旧成员", "5", 0, 300, "0")));

        assertTrue(db.hasMyInfo());
        assertEquals("m1", db.loadMy().getId());
        // deleted members (state 0) are left out; the newest created comes first
        assertEquals(asList("m2", "m1"), ids(db.loadHomeUserByMe()));
        assertEquals(asList("m2"), ids(db.loadHomeUserNotMe()));

        FamilyMember me = new FamilyMember("m1");
        assertTrue(me.isMe());
        // m1 has no weight label, so 60 and KG are defaults. The same holds for m2's height 170,
        // sex 1 and avatar 0 below. Relation codes 0 and 4 read back as the expected text labels.
        assertEquals(asList("张伟", "本人", "180", "CM", "60", "KG", "1990-05-01", "3"), asList(me.getUserName(), me.getRelationShip(),
                me.getHeight(), me.getHeightUnit(), me.getWeight(), me.getWeightUnit(), me.getBirthday(), me.getAvatar()));
        assertEquals(0, me.getSexValue());
        FamilyMember son = new FamilyMember("m2");
        assertFalse(son.isMe());
        assertEquals(asList("张小明", "子女", "170", "1", "0"), asList(son.getUserName(), son.getRelationShip(), son.getHeight(),
                son.getSex(), son.getAvatar()));

        // The member and GUID g1 are the same but the value is new. Reading back 181 shows the
        // label row is replaced rather than added beside the old one.
        FamilyMember.handleDownloadData(JSON.createArrayNode().add(member("m1", "张伟", "0", 1, 100, "1", "g1", "HEIGHT", "181")));
        assertEquals("181", new FamilyMember("m1").getHeight());
        db.deleteHomeUser("m2");
        assertEquals(asList("m1"), ids(db.loadHomeUserByMe()));
    }
}
