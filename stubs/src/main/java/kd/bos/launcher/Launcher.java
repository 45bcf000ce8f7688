/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.launcher;

import com.alibaba.fastjson.JSON;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.WarnSchedule;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConsoleFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.JobInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

import org.h2.tools.RunScript;

/**
 * Does the platform's part for the plug-ins:
 * sql FILE...                          runs SQL scripts on the database;
 * task CLASS [PARAMS.json [CLICK]]     the schedule service runs a task, the job form clicks while it runs and after;
 * warn NUMBER ENTITY TEMPLATE          the early-warning engine runs a schedule with the FCC warn plug-ins.
 */
public class Launcher {
    private static final String WARN_PLUGINS = "kd.fi.fcc.business.message.";

    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && "sql".equals(args[0])) {
            for (int i = 1; i < args.length; i++) {
                try (Reader reader = Files.newBufferedReader(Path.of(args[i]))) {
                    RunScript.execute(DB.getConnection(), reader);
                }
                System.out.println("ran " + args[i]);
            }
        } else if (args.length >= 2 && "task".equals(args[0])) {
            Map<String, Object> params = args.length > 2 ? JSON.parseObject(Files.readString(Path.of(args[2]))) : new HashMap<>();
            runTask(args[1], params, args.length > 3 ? args[3] : null);
        } else if (args.length == 4 && "warn".equals(args[0])) {
            warn(args[1], args[2], args[3]);
        } else {
            System.err.println("usage: sql FILE... | task CLASS [PARAMS.json [CLICK_CLASS]] | warn NUMBER ENTITY TEMPLATE");
            System.exit(2);
        }
    }

    /** Runs the task as the schedule service does; with a click class, the job form clicks once while it runs and once after. */
    public static AbstractTask runTask(String taskClass, Map<String, Object> params, String clickClass) throws Exception {
        AbstractTask task = (AbstractTask) create(taskClass);
        AbstractTaskClick click = null;
        if (clickClass != null) {
            click = (AbstractTaskClick) create(clickClass);
            JobFormInfo jobFormInfo = new JobFormInfo(new JobInfo("fcc"), taskClass.substring(taskClass.lastIndexOf('.') + 1), new CloseCallBack("taskcallback"));
            click.initialize(jobFormInfo, task.getTaskInfo().getId(), new ConsoleFormView("job form"), new ConsoleFormView("launching form"));
            click.click(new ClickEventArgs());
        }
        try {
            task.execute(RequestContext.get(), params);
        } finally {
            task.getTaskInfo().setTaskEnd(true);
        }
        if (click != null) {
            click.click(new ClickEventArgs());
        }
        System.out.println("custom data: " + task.getTaskInfo().getData());
        return task;
    }

    private static void warn(String number, String entity, String template) throws Exception {
        IEarlyWarnDataSource dataSource = (IEarlyWarnDataSource) create(WARN_PLUGINS + "WarnDataSource");
        IEarlyWarnCustomReceiver receiver = (IEarlyWarnCustomReceiver) create(WARN_PLUGINS + "CustomReceiver");
        IEarlyWarnMessageCompiler compiler = (IEarlyWarnMessageCompiler) create(WARN_PLUGINS + "MessageCompiler");
        IEarlyWarnMessageHandler handler = (IEarlyWarnMessageHandler) create(WARN_PLUGINS + "DelayedWarnMessageHandler");
        List<String> keys = new ArrayList<>();
        collectKeys(dataSource.getSingleMessageFieldTree(entity), keys);
        System.out.println("fields: " + String.join(", ", keys));
        EarlyWarnContext context = new EarlyWarnContext(new WarnSchedule(number));
        List<QFilter> filters = dataSource.buildFilter(entity, new FilterCondition(), context);
        List<String> fields = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\$\\{([^}]+)}").matcher(template);
        while (matcher.find()) {
            fields.add(matcher.group(1));
        }
        for (DynamicObject data : dataSource.getData(entity, filters, context)) {
            EarlyWarnMessageInfo info = handler.singleMessageBuilder(data, context);
            System.out.println(entity + " " + data.getPkValue());
            System.out.println("  receivers: " + receiver.getReceiverIds(context, new DynamicObject[]{data}));
            System.out.println("  message: " + compiler.getSingleMessage(template, fields, data, context));
            System.out.println("  url: " + info.getContentUrl() + (info.getMobContentUrl() == null ? "" : "  mobile url: " + info.getMobContentUrl()));
        }
    }

    private static void collectKeys(TreeNode node, List<String> keys) {
        for (TreeNode child : node.getChildren()) {
            if (child.getChildren().isEmpty()) {
                keys.add(child.getId());
            } else {
                collectKeys(child, keys);
            }
        }
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
