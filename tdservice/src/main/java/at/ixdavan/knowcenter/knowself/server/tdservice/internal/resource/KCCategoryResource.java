/*
 * Handles category requests over REST. A POST takes a JSON body with "name" and "color", creates a
 * Category through the editor inherited from ServerResource, sets both values, and replies with a
 * JSON object whose "id" is the new category's string form. A GET reads every stored Category from
 * the same editor and replies with a JSON array of id, name and color objects. A missing "name" or
 * "color" makes JSONObject.getString throw, so the POST fails before anything is created.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import java.util.List;

import kcuico.Category;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.restlet.resource.Get;
import org.restlet.resource.Post;

public class KCCategoryResource extends ServerResource
{
    @Post
    public String createCategory(String entity) throws Exception
    {
        JSONObject jsonObject = new JSONObject(entity);
        String categoryName = jsonObject.getString("name");
        String categoryColor = jsonObject.getString("color");
        
        logger.info("categoryColor: " + categoryColor);
        
        Category category = mEditor.create(Category.class);
        category.setHasName(categoryName);
        category.setHasColor(categoryColor);
                
        JSONStringer json = new JSONStringer();
        json.object();
        json.key("id").value(category.toString());
        json.endObject();

        return json.toString();
    }
    
    @Get
    public String getCategories() throws Exception
    {
        List<Category> categories = mEditor.get(Category.class);
        
        JSONStringer json = new JSONStringer();
        json.array();
        
        for (Category category : categories)
        {
            json.object();
            json.key("id").value(category.toString());
            json.key("name").value(category.getHasName());
            json.key("color").value(category.getHasColor());
            json.endObject();
        }
        
        json.endArray();
        
        return json.toString();
    }
}
