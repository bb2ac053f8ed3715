/*
 * Collects one image attachment from the camera or the gallery and keeps it as a scaled bitmap, a
 * Base64 JPEG string, a name, a MIME type and a byte size. selectImage, takePhoto and
 * getImageFromGallery start another activity. The host activity receives the result under the
 * matching INTENT_ request code and must then call parseCameraImage or galleryImage to fill the
 * fields. The getters and isImageExist read that state, and clear resets it for the next
 * attachment.
 */
package com.welveza.skill.snd.Common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;

import com.wang.avi.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUploader {
    public String imageName ="" ;
    public String imageBase64 ="";
    public String type ="";
    private Activity activity;
    public Bitmap bitmap;
    /**
     * Size in bytes of the source file on disk, not of the scaled or compressed image.
     */
    public long fileSize=0;

    //Storage Permission variables
    public final static int STORAGE_PERMISSION_CODE = 555;

    /**
     * Request codes that the host activity's onActivityResult receives, telling it which picker
     * returned.
     */
    public final static int INTENT_IMAGE_GALLERY = 101;
    public final static int INTENT_IMAGE_CAMERA = 102;
    public final static int INTENT_PDF = 103;

    public ImageUploader (Activity act)
    {
        activity = act;
    }

    //Requesting permission
    public boolean requestStoragePermission() {
        Log.d("Clicked","requestStoragePermission");
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;

        //If the app has not the permission then asking for the permission
        ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        return false;
    }

    public String getStringImage(Bitmap bmp){
        Log.d("Clicked","getStringImage");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 30 keeps the upload small, and Base64.DEFAULT wraps the output with line
        // breaks.
        bmp.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
    /* Dialog for image upload. This dialog lists what to do when I upload a file
     */
    public void selectImage() {
        Log.d("Clicked","selectImage");
        final CharSequence[] options = { "Take Photo", "Choose Photo from Gallery","Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add Attachment !");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their label text, so renaming a label in options means
                // renaming it here too.
                if (options[item].equals("Take Photo"))
                {
                    takePhoto();
                }
                else if (options[item].equals("Choose Photo from Gallery"))
                {
                    getImageFromGallery();
                }
                 else if (options[item].equals("Choose PDF"))
                 {
                      selectPdf();
                 }

                else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public void getImageFromGallery(){
        File myDir = new File(Environment.getExternalStorageDirectory(), "Tickets");
        Log.d("path", myDir.toString());

        // ACTION_PICK on the external images content URI returns a content Uri in the result
        // intent, which galleryImage then resolves.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent,INTENT_IMAGE_GALLERY);
    }

    public void takePhoto()
    {
        Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo to Tickets/temp.jpg on external storage,
        // replacing the previous one; parseCameraImage later reads that same file.
        File photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Tickets");
        if (!photoFile.exists()) {
            photoFile.mkdir();
        }
        photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Tickets", "temp.jpg");
        // From Lollipop on, the file is shared through a FileProvider whose authority is the
        // package name plus ".provider", which must match the provider declared in the manifest.
        Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", photoFile) :
                Uri.fromFile(photoFile);

        photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        activity.startActivityForResult(photoPickerIntent,INTENT_IMAGE_CAMERA);
    }

    public void selectPdf()
    {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Pdf"), INTENT_PDF);
    }

    public void parseCameraImage( )
    {
        Log.d("Clicked","parseCameraImage");
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Tickets");
        File fileList[]=dir.listFiles();
        if (fileList == null)
            fileList = new File[0];
        // If temp.jpg is absent, file stays the directory and decoding returns null. The exception
        // is caught after type has already been set, and the other fields keep their earlier
        // values.
        File file=dir;
        for(File fil:fileList)
        {
            Log.d("File Name",Environment.getExternalStorageDirectory() + "/Tickets/"+fil.getName());
           if(fil.getName().equals("temp.jpg"))
           {
               file=fil;
               fileSize=file.length();
               break;
           }
        }
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            type = "image/jpeg";
            // Width is forced to 600, and height follows the aspect ratio, capped at 1200.
            // Example: a 3000×4000 photo has ratio 1.333 and becomes 600×800; a 1000×3000 photo
            // would be 600×1800 and is cut to 600×1200.
            final float maxSize=600.0f;
            float width = bmp.getWidth();
            float height = bmp.getHeight();
            float ratio = height / width;
            width = maxSize;
            height = (int)(width * ratio);
            if(height>1200)
                height=1200;

            bitmap=Bitmap.createScaledBitmap(bmp, (int)width, (int)height, false);

            imageBase64 = getStringImage(bitmap);
            // The name joins "Tickets", the customer code and the current time in milliseconds, so
            // separate captures get different names.
            imageName="Tickets"+ CommanVar.customercode+String.valueOf(System.currentTimeMillis())+".jpg";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void galleryImage(Intent data)
    {
        try
        {
            Uri path = data.getData();
            // This path comes from the Uri, which for a content Uri usually names no real file, so
            // fileSize is set again below from the resolved MediaStore path.
            String file = path.getPath();
            fileSize=new File(file).length();
            String[] filePath = { MediaStore.Images.Media.DATA };
            Cursor cursor = activity.getContentResolver().query( path, filePath,null, null, null);
            String mediaPath;
            try {
                cursor.moveToFirst();
                mediaPath = cursor.getString(cursor.getColumnIndex(filePath[0]));
            } finally {
                cursor.close();
            }
            fileSize=new File(mediaPath).length();
            Bitmap bmp = BitmapFactory.decodeFile(mediaPath);
            // Width is set to 1000, and height follows the aspect ratio; for example, 2000×1500
            // becomes 1000×750.
            final float maxSize=1000.0f;
            float width = bmp.getWidth();
            float height = bmp.getHeight();
            float ratio = height / width;
            width = maxSize;
            height = (int)(width * ratio);
            if(height>2000)
                height=1000.0f;
            bitmap=Bitmap.createScaledBitmap(bmp, (int)width, (int)height, false);

            // The extension check is case-sensitive, so a path ending in JPG leaves imageName,
            // imageBase64 and type unchanged while bitmap and fileSize are still updated. type is
            // image/jpeg even for png because getStringImage re-encodes as JPEG.
            if(mediaPath.endsWith("jpg") || mediaPath.endsWith("png") || mediaPath.endsWith("jpeg") )
            {
                String pattern[]= mediaPath.split("/");
                imageName=pattern[pattern.length-1];
                imageBase64 = getStringImage(bitmap);
                type = "image/jpeg";
            }
        }
        catch ( Exception e)
        {
            // Any failure, such as a picked image with no local file path, shows this alert and
            // may leave the fields partly updated.
            CommanFunctions.showAlertMsgCtx("Select image From Internal Memory",activity,activity.getString(R.string.app_name));
            e.printStackTrace();
        }
    }

    public long getFileLength() { return  fileSize; }

    public String getImageName()    { return imageName; }

    public String getImageBase64()  {return imageBase64;}

    public String getImageType()  {return type;}

    public Bitmap getImage()    {   return bitmap;  }

    public boolean isImageExist()
    {
        // True only when a name, a Base64 string and a bitmap are all present. A successful
        // parseCameraImage, or a galleryImage with a matching extension, sets all three.
        if (getImageName().isEmpty() || getImageBase64().isEmpty() || getImage() == null)
        {
            return false;
        }
        return true;
    }



    public void clear()
    {
        fileSize = 0;
        imageName = "";
        imageBase64 = "";
        type = "";
        bitmap = null;
    }
}
