/*
 * Answers a GET by comparing the "pw" query value with a fixed string. A match returns the
 * inherited success result; anything else, including a missing parameter, returns the inherited
 * error result with "Unauthorized Access".
 */
package at.ixdavan.knowcenter.knowself.server.tdservice.internal.resource;

import org.restlet.data.Form;
import org.restlet.resource.Get;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KCCredentialsResource extends ServerResource
{
    static Logger logger = LoggerFactory.getLogger(KCCredentialsResource.class);

    @Get
    public String checkCredentials()
    {
        Form form = getRequest().getResourceRef().getQueryAsForm();
        String passwordHash = form.getFirstValue("pw");
        if ("PASSWORD_HASH_PLACEHOLDER".equals(passwordHash))
        {
            return setSuccess();
        }
        return setError("Unauthorized Access");
    }
}
