/*
 * Builds a folder Sales with subfolders Reports and Archive, adds five hyperlinks to Reports, then
 * pages through Reports, copies Reports into Archive, moves the first link there and prints that
 * link's folder path. It then lists the authentication types and gives the first link English and
 * French names so the French title can be read back. Later steps address objects by the ids
 * captured earlier, so the steps must run in this order.
 */
package example;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.AuthenticationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Index;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.InfoStore;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.internal.PropertyIDs;

import java.util.List;
import java.util.Locale;

/**
 * The library's jobs, run against the stand-in server of stubs/ (not the real
 * Enterprise server): a folder tree, paging, copy, move, a folder path, the
 * authentication list and a localized title.
 */
public class Example {

    /**
     * @param args not used
     */
    public static void main(String[] args) throws Exception {
        InfoStore store = new InfoStore(1000);
        IAdministrationLogic admin = AdministrationLogic.getInstance();
        ITraversalLogic traversal = TraversalLogic.getInstance();

        // Only the ids are kept, because every later call looks folders up by id.
        int sales = admin.newFolder(store, "Sales", 0).getID();
        int reports = admin.newFolder(store, "Reports", "Monthly reports", "monthly", sales).getID();
        int archive = admin.newFolder(store, "Archive", sales).getID();
        System.out.println("Folders: Sales " + sales + ", Reports " + reports + ", Archive " + archive);
        int first = 0;
        for (int i = 1; i <= 5; i++) {
            // title, description, URL, keywords, parent, assign categories, corporate and personal ids
            IInfoObject link = admin.newHyperlink(store, "Month " + i, "", "http://localhost/month" + i, "",
                    reports, false, null, null);
            // Only the first pass records an id; later passes keep it, so first is the id of Month
            // 1, used for the move, the path and the localized names.
            first = (i == 1) ? link.getID() : first;
        }

        Index index = traversal.getObjectsIndexByParentId(store, reports, "SI_NAME", 2, 2);
        // Receives the page number that getObjectsByPage reports, which is printed instead of the
        // loop counter.
        IntHolder pageNum = new IntHolder();
        // The loop ends only when getNext returns null.
        for (int page = 1; index != null; page++) {
            IInfoObjects objs = index.getObjectsByPage(store, page, pageNum);
            if (objs == null) {
                index = index.getNext(store);
                // Undoes the loop's increment, so the same page number is asked of the next index.
                page--;
                continue;
            }
            System.out.println("Reports, page " + pageNum.get() + ": " + titles(objs));
        }

        admin.copyInfoObjects(store, new int[] {reports}, archive, true, Locale.ENGLISH);
        // Lists the direct children of Archive by name, so the copied Reports folder should
        // appear.
        System.out.println("Archive after copying Reports: " + titles(traversal.getInfoObjects(store,
                new Query("SI_NAME", "CI_INFOOBJECTS", "SI_PARENTID = " + archive, "SI_NAME"))));
        admin.moveInfoObjects(store, new int[] {first}, archive, true, Locale.ENGLISH);
        System.out.println("Archive after moving Month 1: " + titles(traversal.getObjectsByParentId(store, archive, "SI_NAME")));
        // The link is fetched with SI_PATH because getFolderPath works from that object; the
        // result holds two lists, both printed.
        List[] path = traversal.getFolderPath(store, traversal.getInfoObject(store, first, "SI_PATH"));
        System.out.println("Folder path of Month 1: " + path[0] + " " + path[1]);

        AuthenticationLogic.AuthType[] auths = AuthenticationLogic.getInstance().getAuthList();
        for (int i = 0; i < auths.length; i++) {
            System.out.println("Authentication: " + auths[i].getName() + " (" + auths[i].getProgId() + ")");
        }

        // Fetches the link again so its properties can be changed and committed as a collection.
        IInfoObjects objs = store.query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_ID = " + first);
        IProperties names = store.newPropertyCollection();
        names.setProperty("en", "Month 1");
        names.setProperty("fr", "Mois 1");
        ((IInfoObject) objs.get(0)).properties().setProperty(PropertyIDs.SI_LOC_NAMES, names);
        // Saves the names to the store before getLocalizedTitle reads them back for Locale.FRANCE.
        store.commit(objs);
        System.out.println("Localized title in French: " + LanguageUtils.getLocalizedTitle(first, Locale.FRANCE, store));
    }

    /**
     * Joins the titles with ", " and no leading separator; an empty collection gives an empty
     * string.
     */
    private static String titles(IInfoObjects objs) {
        StringBuffer titles = new StringBuffer();
        for (int i = 0; i < objs.size(); i++) {
            titles.append(i == 0 ? "" : ", ").append(((IInfoObject) objs.get(i)).getTitle());
        }
        return titles.toString();
    }
}
