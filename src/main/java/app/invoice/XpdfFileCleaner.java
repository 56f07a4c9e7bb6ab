/*
 * Deletes the .xpdf and .url files directly inside stationConfig.pdfDir in one pass. Names are
 * collected first and then removed, skipping any file that no longer exists. Subdirectories are
 * neither entered nor deleted, and a failed delete is ignored.
 */
package app.invoice;

import java.io.File;
import java.util.Vector;

final class XpdfFileCleaner implements Runnable
{
    XpdfFileCleaner(AppContext context)
    {
    }

    @Override
    public final void run()
    {
        Vector vector = new Vector();
        File files[] = (new File(AppContext.stationConfig.pdfDir)).listFiles();
        for(int i = 0; i < files.length; i++)
            if(!files[i].isDirectory() && (files[i].toString().endsWith(".xpdf") || files[i].toString().endsWith(".url")))
                vector.add(files[i].toString());

        for(int i = 0; i < vector.size(); i++)
        {
            File file = new File((String)vector.get(i));
            if(file.getAbsoluteFile().exists())
                file.delete();
        }

    }
}
