// The host's part, for trying the mod on the stand-ins in stubs/: does what Forge and the game do (load the
// mod, run the integrated server with two players, route keys and commands), one script action a line.
package org.solrovex.gd656peek.example;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.EntityUtil;
import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.solrovex.gd656peek.Config;
import org.solrovex.gd656peek.PeekMod;
import org.solrovex.gd656peek.client.PeekHandler;
import org.solrovex.gd656peek.mixin.tacz.EntityUtilMixin;
import org.solrovex.gd656peek.network.PeekNetworking;
import org.solrovex.gd656peek.server.PeekServerRuntime;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Holds one simulated session across calls: run splits a script into actions, act carries each one
 * out, and the players, server and keys exist only once a "start" action has run load and then
 * startServer.
 */
public final class PeekExample {
    private final Path gameDir;
    /**
     * Gathers the lines printed during one run call; run empties it first, so each call returns
     * only its own output.
     */
    private final StringBuilder out = new StringBuilder();
    private final IEventBus modBus = new IEventBus();
    private final Level level = new Level();
    /**
     * Filled by load from the key registration event; the "key" action searches it, so a "key"
     * line before "start" finds nothing and orElseThrow throws.
     */
    private final List<KeyMapping> keys = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    /**
     * Null until startServer; the players are null until then too, so actions that use them are
     * meant to follow "start".
     */
    private MinecraftServer server;
    // Each player has a server copy and a client copy, as in the integrated game.
    private ServerPlayer serverYou;
    private ServerPlayer serverOther;
    private LocalPlayer you;
    private AbstractClientPlayer other;
    /**
     * Stays empty unless playeranimator was listed by a "mods" line before "start"; show then
     * prints no layer lines.
     */
    private List<IAnimation> otherLayers = List.of();
    /**
     * Passed into every command source; an "op" line changes it for all later commands, and 4 is
     * the starting level.
     */
    private int permissionLevel = 4;

    public PeekExample(Path gameDir) {
        // Made absolute once, so FMLPaths and the world folder resolve from the same base.
        this.gameDir = gameDir.toAbsolutePath();
        FMLPaths.loadAbsolutePaths(this.gameDir);
    }

    public static void main(String[] args) throws Exception {
        // The game directory is the first argument, or the current directory when none is given.
        PeekExample example = new PeekExample(Path.of(args.length > 0 ? args[0] : "."));
        // A UTF-8 stream on the raw stdout descriptor with autoflush, so the output's encoding
        // does not follow the platform default.
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Each stdin line is a script of its own, so its output appears as soon as it finishes,
        // while the one example instance carries state from line to line.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            stdout.print(example.run(line));
        }
    }

    /**
     * Runs each line of the script and returns what it printed.
     */
    public String run(String script) throws Exception {
        this.out.setLength(0);
        for (String line : script.split("\n")) {
            // Drops everything from '#', trims and splits on whitespace; a blank or comment-only
            // line gives [""] and is skipped. Example: "tick 5   # wait" becomes ["tick", "5"] and
            // echoes "> tick 5".
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            if (!words[0].isEmpty()) {
                this.print("> %s", String.join(" ", words));
                this.act(words);
            }
        }
        return this.out.toString();
    }

    private void act(String[] words) throws Exception {
        // Everything after the action word, joined by single spaces; for "cmd a  b", rest is "a
        // b".
        String rest = String.join(" ", Arrays.asList(words).subList(Math.min(1, words.length), words.length));
        switch (words[0]) {
            // Must come before "start" for playeranimator, which startServer checks once; shoot
            // checks for tacz at each call.
            case "mods" -> ModList.get().loaded.addAll(Arrays.asList(words).subList(1, words.length));
            case "start" -> {
                // load first, because the subscribers it registers are the ones that receive the
                // server start, command registration and login events.
                this.load();
                this.startServer();
            }
            case "op" -> this.permissionLevel = Integer.parseInt(words[1]);
            case "cmd" -> this.command(this.serverCommands, rest);
            case "clientcmd" -> this.command(this.clientCommands, rest);
            // Everything after the key is the value, so a value may contain spaces; nothing here
            // reloads the config.
            case "edit" -> this.edit(words[1], words[2], String.join(" ", Arrays.asList(words).subList(3, words.length)));
            case "place" -> {
                for (Player player : this.copies(words[1])) {
                    player.x = Double.parseDouble(words[2]);
                    player.y = Double.parseDouble(words[3]);
                    player.z = Double.parseDouble(words[4]);
                    // Yaw and both body yaw fields get the same value, so PeekHandler's body yaw,
                    // interpolated between the two fields, equals it at any partial tick.
                    player.yRot = player.f_20883_ = player.f_20884_ = Float.parseFloat(words[5]);
                }
            }
            case "pose" -> {
                for (Player player : this.copies(words[1])) {
                    // Any word other than crouch or swim gives standing; "spectator" and "dead"
                    // stand with the matching flag set, so "pose other dead" is standing with
                    // alive false.
                    player.pose = words[2].equals("crouch") ? Pose.CROUCHING : words[2].equals("swim") ? Pose.SWIMMING : Pose.STANDING;
                    player.spectator = words[2].equals("spectator");
                    player.alive = !words[2].equals("dead");
                }
            }
            case "logout" -> {
                // Only the server copy logs out; the client copy stays.
                ServerPlayer player = this.serverCopy(words[1]);
                // The player is removed from the list and marked removed before the event is
                // posted, so logout handlers already see it gone.
                this.server.m_6846_().m_11314_().remove(player);
                player.removed = true;
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            }
            // Any fourth word marks the input as automatic; a side other than left or right sends
            // direction 0.
            case "input" -> this.input(this.serverCopy(words[1]), words[2], words.length > 3);
            case "key" -> {
                // words[1] is left or right, matched against the end of the key's name.
                KeyMapping key = this.keys.stream().filter(k -> k.m_90860_().equals("key.gd656peek.peek_" + words[1])).findFirst().orElseThrow();
                key.m_7249_(words[2].equals("down"));
                // Only "down" queues a click, so in toggle mode one down line is one press, and
                // "up" adds no click.
                if (words[2].equals("down")) {
                    key.click();
                }
            }
            // Sets the flag on your client copy only.
            case "aim" -> this.you.aiming = words[1].equals("on");
            case "block" -> this.level.solidBlocks.add(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            // "first" gives first person and any other word third person back, where the camera
            // handler scales the roll by the third-person settings.
            case "view" -> Minecraft.m_91087_().f_91066_.cameraType = words[1].equals("first") ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK;
            case "tick" -> this.tick(Integer.parseInt(words[1]));
            case "show" -> this.show();
            // The target is the named player's server copy; words 2 to 4 are the segment's start
            // and 5 to 7 its end.
            case "shoot" -> this.shoot(this.serverCopy(words[1]), new Vec3(this.number(words, 2), this.number(words, 3), this.number(words, 4)),
                    new Vec3(this.number(words, 5), this.number(words, 6), this.number(words, 7)));
            // run does not catch this, so an unknown word stops the script and the output gathered
            // for that call is not returned.
            default -> throw new IllegalArgumentException("Unknown action: " + words[0]);
        }
    }

    /**
     * What Forge does up to the client's setup: construct the mod, register its subscribers, load
     * each registered config from its file and fire the setup events.
     */
    public void load() throws Exception {
        // Constructing the mod registers its configs with ModLoadingContext, which the config loop
        // below reads.
        new PeekMod();
        // The compiled classes are found from PeekMod's code source and walked as files under it.
        Path classes = Path.of(PeekMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(classes.resolve("org/solrovex/gd656peek"))) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : classFiles) {
            // Turns a path into a binary class name:
            // "org/solrovex/gd656peek/client/PeekHandler$ModEvents.class" becomes
            // "org.solrovex.gd656peek.client.PeekHandler$ModEvents", so nested subscribers are
            // found as well.
            String name = classes.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
            // false leaves the class uninitialized; its static initializers run only when it is
            // first used.
            Class<?> type = Class.forName(name, false, PeekMod.class.getClassLoader());
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? this.modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        // The spec gets its file before the Loading event, so handlers read the values from disk.
        for (ModConfig config : ModLoadingContext.get().configs) {
            CommentedFileConfig file = CommentedFileConfig.builder(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()))
                    .sync().preserveInsertionOrder().build();
            file.load();
            config.getSpec().setConfig(file);
            this.modBus.post(new ModConfigEvent.Loading(config));
        }
        // Common setup comes before the key registration and client setup events, and the keys are
        // collected between them.
        this.modBus.post(new FMLCommonSetupEvent());
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        this.modBus.post(keyEvent);
        this.keys.addAll(keyEvent.mappings);
        this.modBus.post(new FMLClientSetupEvent());
    }

    /**
     * Starts the integrated server on gameDir/world and logs in you (this client) and other.
     */
    public void startServer() {
        // The world lives under gameDir/world.
        this.server = new MinecraftServer(this.gameDir.resolve("world"));
        // Server start and both command registrations are posted before any player exists.
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this.server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(this.serverCommands));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(this.clientCommands));
        // Name-based IDs are the same on every run and are shared by a player's two copies, which
        // matters because PeekHandler keys remote states by UUID.
        UUID youId = UUID.nameUUIDFromBytes("you".getBytes(StandardCharsets.UTF_8));
        UUID otherId = UUID.nameUUIDFromBytes("other".getBytes(StandardCharsets.UTF_8));
        this.serverYou = new ServerPlayer(youId);
        this.serverOther = new ServerPlayer(otherId);
        this.you = new LocalPlayer(youId);
        this.other = new AbstractClientPlayer(otherId);
        // Makes you the local player, so PeekHandler uses its eased local values for you and the
        // server-sent states for other.
        Minecraft.m_91087_().f_91074_ = this.you;
        // Packets sent from the client side count as coming from your server copy; input swaps
        // this only for the duration of a send.
        SimpleChannel.client = this.serverYou;
        // All four copies share one level, so a "block" line is seen by both sides.
        for (Player player : List.of(this.serverYou, this.serverOther, this.you, this.other)) {
            player.level = this.level;
        }
        // other stands two blocks ahead of you, facing you.
        for (Player player : this.copies("other")) {
            player.z = 2.0;
            player.yRot = player.f_20883_ = player.f_20884_ = 180.0F;
        }
        // Logging in after positioning, so login handlers see where each player stands.
        for (ServerPlayer player : List.of(this.serverYou, this.serverOther)) {
            this.server.m_6846_().m_11314_().add(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }
        if (ModList.get().isLoaded("playeranimator")) {
            this.otherLayers = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.build(this.other);
        }
    }

    // The server copy first, then the client copy.
    private Player[] copies(String who) {
        // Any name other than "you" means other.
        return who.equals("you") ? new Player[] {this.serverYou, this.you} : new Player[] {this.serverOther, this.other};
    }

    private ServerPlayer serverCopy(String who) {
        return (ServerPlayer) this.copies(who)[0];
    }

    private void command(CommandDispatcher<CommandSourceStack> dispatcher, String text) {
        // Replies print as they come, and the count returned by execute prints after them.
        CommandSourceStack source = new CommandSourceStack(this.permissionLevel, this.server, reply -> this.print("reply: %s", reply));
        try {
            this.print("result: %d", dispatcher.execute(text, source));
        } catch (CommandSyntaxException e) {
            this.print("error: %s", e.getMessage());
        }
    }

    /**
     * Sets one key in a config file as a person editing it would; nothing reloads it by itself.
     */
    private void edit(String which, String key, String value) throws Exception {
        // "edit server key value" writes gd656peek-server.toml and "edit client ..."
        // gd656peek-client.toml, the names PeekMod registers.
        Path path = FMLPaths.CONFIGDIR.get().resolve("gd656peek-" + which + ".toml");
        List<String> lines = Files.exists(path) ? new ArrayList<>(Files.readAllLines(path)) : new ArrayList<>();
        // Removes any line whose trimmed text is the key, optional spaces and '=', so the new line
        // below replaces it rather than duplicating it.
        lines.removeIf(line -> line.trim().matches(key + "\\s*=.*"));
        lines.add(key + " = " + value);
        Files.createDirectories(path.getParent());
        Files.write(path, lines);
    }

    /**
     * The player's own client sends its peek input, as that client would.
     */
    private void input(ServerPlayer player, String side, boolean automatic) {
        // -1 for left, 1 for right, 0 otherwise.
        int direction = side.equals("left") ? -1 : side.equals("right") ? 1 : 0;
        SimpleChannel.client = player;
        // The angle is direction times leanAngle: with leanAngle 15, "input other left" sends -15.
        PeekNetworking.sendPeekInput(direction * (float) Config.leanAngle, direction, automatic);
        // Restored so later sends count as yours again.
        SimpleChannel.client = this.serverYou;
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Each tick posts START then END, client before server; PeekHandler acts only at END.
            for (TickEvent.Phase phase : TickEvent.Phase.values()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(phase));
            }
            for (TickEvent.Phase phase : TickEvent.Phase.values()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(phase, this.server));
            }
        }
    }

    private void show() {
        this.print("server you angle=%.2f offset=%.2f", PeekServerRuntime.getCurrentAngle(this.serverYou), PeekServerRuntime.getCurrentOffset(this.serverYou));
        this.print("server other angle=%.2f offset=%.2f", PeekServerRuntime.getCurrentAngle(this.serverOther), PeekServerRuntime.getCurrentOffset(this.serverOther));
        float partialTick = Minecraft.m_91087_().m_91296_();
        this.print("client you angle=%.2f offset=%.2f", PeekHandler.getRenderAngleForPlayer(this.you, partialTick), PeekHandler.getRenderOffsetForPlayer(this.you, partialTick));
        this.print("client other angle=%.2f offset=%.2f", PeekHandler.getRenderAngleForPlayer(this.other, partialTick), PeekHandler.getRenderOffsetForPlayer(this.other, partialTick));
        this.print("client snapshot lateralOffset=%.2f betterModel=%s", PeekHandler.getServerPlayerLateralOffset(), PeekHandler.isBetterPeekModelEnabled());

        // A fresh event with roll 0, so the printed roll is only what the handlers added.
        ViewportEvent.ComputeCameraAngles camera = new ViewportEvent.ComputeCameraAngles(partialTick, 0.0F);
        MinecraftForge.EVENT_BUS.post(camera);
        this.print("camera roll=%.2f", camera.getRoll());

        // The other player's model, as the renderer gets it: the active animation layers, then the pose stack.
        Vec3f zero = new Vec3f(0.0F, 0.0F, 0.0F);
        for (IAnimation layer : this.otherLayers) {
            if (layer.isActive()) {
                Vec3f torso = layer.get3DTransform("torso", TransformType.ROTATION, partialTick, zero);
                Vec3f head = layer.get3DTransform("head", TransformType.ROTATION, partialTick, zero);
                this.print("model other layer torso=(%.2f, %.2f, %.2f) head=(%.2f, %.2f, %.2f)",
                        torso.getX(), torso.getY(), torso.getZ(), head.getX(), head.getY(), head.getZ());
            }
        }
        PoseStack poseStack = new PoseStack();
        // Pre then Post, as the renderer posts them around drawing the model.
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(this.other, partialTick, poseStack));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // The translation is where the origin lands and up is where +Y points; a tilt shows in
        // up's x and z.
        Vector3f translation = pose.transformPosition(new Vector3f());
        Vector3f up = pose.transformDirection(new Vector3f(0.0F, 1.0F, 0.0F));
        this.print("model other pose translation=(%.2f, %.2f, %.2f) up=(%.2f, %.2f, %.2f)", translation.x, translation.y, translation.z, up.x, up.y, up.z);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(this.other, partialTick, poseStack));
        // Checks that Post undid what Pre pushed, leaving the stack back at identity.
        this.print("model other pose after post identity=%s", poseStack.m_85850_().m_252922_().equals(new Matrix4f()));
    }

    /**
     * A TACZ bullet along the segment, with the mod's mixin applied as Mixin applies it: its
     * handler runs at HEAD, and TACZ's own test only when it did not cancel.
     */
    private void shoot(Entity target, Vec3 from, Vec3 to) throws Exception {
        if (!ModList.get().isLoaded("tacz")) {
            this.print("shot: tacz is not present");
            return;
        }
        Projectile bullet = new EntityKineticBullet(UUID.randomUUID());
        // Cancellable, so the handler can set a result and cancel TACZ's own test.
        CallbackInfoReturnable<EntityKineticBullet.EntityResult> callback = new CallbackInfoReturnable<>("getHitResult", true);
        // The handler is private in the mixin class and is reached by reflection, then invoked as
        // a static method with a null receiver.
        Method handler = EntityUtilMixin.class.getDeclaredMethod("gd656peek$usePeekRotatedHitbox",
                Projectile.class, Entity.class, Vec3.class, Vec3.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        handler.invoke(null, bullet, target, from, to, callback);
        // A cancelled callback means the handler's value is the result; otherwise TACZ's test
        // decides.
        EntityKineticBullet.EntityResult result = callback.isCancelled() ? callback.getReturnValue() : EntityUtil.getHitResult(bullet, target, from, to);
        // A null result means the segment missed the target.
        if (result == null) {
            this.print("shot miss");
        } else {
            this.print("shot hit=(%.2f, %.2f, %.2f) headshot=%s", result.getHitPos().f_82479_, result.getHitPos().f_82480_, result.getHitPos().f_82481_, result.isHeadshot());
        }
    }

    /**
     * Reads words[index] as a double; a missing word throws.
     */
    private double number(String[] words, int index) {
        return Double.parseDouble(words[index]);
    }

    private void print(String format, Object... args) {
        // Locale.ROOT keeps a '.' decimal point whatever the default locale is.
        this.out.append(String.format(Locale.ROOT, format, args)).append('\n');
    }
}
