/*
 * Pairs a student with the bitmap drawn in that student's list row, plus the row index the list
 * adapter records each time it builds the row.
 */
package pellezo.schoolms.ui.parent.studentsActivity;

import android.graphics.Bitmap;

import pellezo.schoolms.model.MSStudent;

public class Item
{
    Bitmap image;
    MSStudent student;
    /**
     * getView writes this on every row build; it stays zero until then.
     */
    int listItemPosition;

    public Item(Bitmap image, MSStudent student)
    {
        super();
        this.image = image;
        this.student = student;
    }

    public Bitmap getImage()
    {
        return image;
    }

    public void setImage(Bitmap image)
    {
        this.image = image;
    }

    public MSStudent getStudent()
    {
        return student;
    }

    public void setStudent(MSStudent student)
    {
        this.student = student;
    }

    public int getListItemPosition()
    {
        return listItemPosition;
    }

    public void setListItemPosition(int listItemPosition)
    {
        this.listItemPosition = listItemPosition;
    }
}
