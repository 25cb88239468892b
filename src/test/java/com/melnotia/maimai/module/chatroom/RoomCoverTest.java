package com.melnotia.maimai.module.chatroom;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.SocialScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An admin who is an aristocrat gives the room his own cover in the edit dialog
 * (EditRoomInfoDialog): he picks a picture, it is uploaded to OSS, and the room's cover is that
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomCoverTest {

    @Test
    public void anAristocratAdminSetsTheRoomsCover() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Uma");
        long adminUid = RoomScreens.account(server, "Vic");
        server.state().account(adminUid).profile.addProperty("aristocracyLevel", 1);
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Cover Room";
        room.permissions.put(adminUid, 1);
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, adminUid), "Cover Room");
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(adminUid) == ownerUid);

        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.edit_room_theme));
        Fragment dialog = RoomScreens.room(voice).getChildFragmentManager().findFragmentByTag("EditRoomInfoDialog");
        View custom = dialog.getView().findViewById(R.id.custom_img);
        assertTrue((custom.isShown() ? custom : dialog.getView().findViewById(R.id.add)).performClick());

        // The system asks for the camera and storage; he allows them, then picks a picture.
        ShadowActivity.PermissionsRequest request = shadowOf(voice).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(voice.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        voice.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        SocialScreens.pickPicture(voice);
        // The screen shows its loading dialog while the picture uploads.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("LoadingDialog", loading.getClass().getSimpleName());
        RoomScreens.waitFor("the picture uploaded", () -> !loading.isShowing());
        assertTrue(dialog.getView().findViewById(R.id.ok).performClick());

        RoomScreens.waitFor("the new cover", () -> room.coverUrl.startsWith(server.oss().endpointUrl()) && !dialog.isAdded());
        // The cover is the picture he uploaded (bucket/key on the OSS endpoint).
        String path = room.coverUrl.substring(server.oss().endpointUrl().length() + 1);
        int slash = path.indexOf('/');
        assertNotNull(path, server.oss().object(path.substring(0, slash), path.substring(slash + 1)));
    }
}
