// Stand-in for the host platform's scheduled job: it runs with parameters and answers a code and a message.
package com.systinet.platform.tool.job;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.systinet.platform.tool.ToolException;

import java.util.List;

public interface Job {
    final class Result {
        private final int code;
        private final String message;

        public Result(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    final class JobParameter {
    }

    Result process(List<JobParameter> params, Iterable<Uuid> selectedArtifactsUuids) throws ToolException;
}
